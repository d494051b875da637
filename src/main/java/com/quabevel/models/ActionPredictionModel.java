/*
 * Holds a user's signed and followed flags, a following count and a bitmap. The primitive fields
 * read false and zero until set, and the setters store whatever they receive without checks.
 */
package com.quabevel.models;

import android.graphics.Bitmap;

public class ActionPredictionModel {

	private boolean isSigned;
	private boolean isFollowed;
	private int followingCount;

	private Bitmap bitmap;

	public boolean isSigned() {
		return isSigned;
	}

	public void setSigned(boolean isSigned) {
		this.isSigned = isSigned;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
