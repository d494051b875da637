/*
 * Callback reporting whether a user photo or cover change succeeded.
 */
package com.quabevel.interfaces;

public interface IChangePhotoAndCover {
	void onChangeUserPhoto(boolean result);
	void onChangeUserCover(boolean result);
}
