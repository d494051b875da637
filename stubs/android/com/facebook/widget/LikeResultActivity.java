/*
 * Part of the stand-in for com.facebook.widget.LikeView (Facebook SDK 3 for Android). The real like
 * runs in a Facebook dialog whose answer reaches the hosting activity's onActivityResult; the stand-in
 * LikeView likes at once and starts this activity only to hand the like back the same way: it
 * finishes at once with RESULT_OK and the liked object's id. Needs an <activity> entry in the manifest.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LikeResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra(LikeView.EXTRA_OBJECT_ID, getIntent().getStringExtra(LikeView.EXTRA_OBJECT_ID));
		setResult(RESULT_OK, result);
		finish();
	}
}
