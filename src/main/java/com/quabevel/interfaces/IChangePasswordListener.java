package com.quabevel.interfaces;

/**
 * Implemented by the screen that runs a password change, receiving the new password and its
 * repetition.
 */
public interface IChangePasswordListener {
	void startChangePasswordAsyncTask(String newPass, String rePass);
	void callForgotPassword();
}
