package com.quabevel.interfaces;

/**
 * Implemented by the screen that runs a username change, receiving the new username and
 * newPassword.
 */
public interface IChangeUsernameListener {
	void startChangeUsernameAsyncTask(String newUsername, String newPassword);
}
