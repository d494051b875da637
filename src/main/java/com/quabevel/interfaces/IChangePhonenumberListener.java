package com.quabevel.interfaces;

/**
 * Implemented by the screen that runs a phone-number change, receiving the country code and the
 * new number.
 */
public interface IChangePhonenumberListener {
	void startChangePhonenumberAsyncTask(
			String countryCode , String phoneNumber);
}
