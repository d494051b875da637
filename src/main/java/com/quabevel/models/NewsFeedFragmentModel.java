/*
 * Pairs two news feed entries under the names right and left; either may be null, and nothing here
 * links or checks the two.
 */
package com.quabevel.models;

public class NewsFeedFragmentModel {

	private NewsFeedModel right;
	private NewsFeedModel left;

	public NewsFeedModel getRight() {
		return right;
	}

	public void setRight(NewsFeedModel right) {
		this.right = right;
	}

	public NewsFeedModel getLeft() {
		return left;
	}

	public void setLeft(NewsFeedModel left) {
		this.left = left;
	}
}
