/*
 * Pairs one news feed entry with an Android Bitmap, keeping references to both; nothing here
 * loads, scales or recycles the bitmap.
 */
package com.quabevel.models;

import android.graphics.Bitmap;

public class NewsFeedThumbnailModel {
	private NewsFeedModel newsFeedModel;
	private Bitmap bitmap;

	public NewsFeedModel getNewsFeedModel() {
		return newsFeedModel;
	}

	public void setNewsFeedModel(NewsFeedModel newsFeedModel) {
		this.newsFeedModel = newsFeedModel;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
