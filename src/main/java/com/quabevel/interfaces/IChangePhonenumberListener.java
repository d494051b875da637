package com.quabevel.interfaces;

/**
 * Implemented by the screen that runs a phone-number change, receiving the new number and a
 * password.
 */
public interface IChangePhonenumberListener {
	void startChangePhonenumberAsyncTask(
			final String phoneNumber , String password);
}
