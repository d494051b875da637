package com.quabevel.interfaces;

/**
 * Implemented by the screen that runs a username change, receiving the new username and the old
 * username.
 */
public interface IChangeUsernameListener {
	void startChangeUsernameAsyncTask(String newUsername, String oldUsername);
}
