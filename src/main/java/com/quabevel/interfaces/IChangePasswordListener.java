package com.quabevel.interfaces;

/**
 * Implemented by the screen that runs a password change, receiving the old password and the new
 * password.
 */
public interface IChangePasswordListener {
	void startChangePasswordAsyncTask(String oldPassword, String newPassword);
	void callForgotPassword();
}
