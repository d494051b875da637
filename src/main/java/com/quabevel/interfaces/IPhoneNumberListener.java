/*
 * Callback through which a screen receives a phone number string.
 */
package com.quabevel.interfaces;

public interface IPhoneNumberListener {
	void setPhoneNumber(String phoneNumber);
}
