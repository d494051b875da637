/*
 * Stand-in for com.facebook.widget.LikeView (Facebook SDK 3 for Android), which no registry serves in
 * a form this app can use. Only the members the app calls. A button that likes its object: the likes
 * are kept in memory (no Facebook server), the button shows "Liked" and, in the BOX_COUNT style, the
 * object's like count. As with the real view, the like comes back to the hosting activity's
 * onActivityResult (through LikeResultActivity, which hands it straight back), where
 * handleOnActivityResult claims it.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LikeView extends Button {

	public enum Style {
		BOX_COUNT
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	/** The request code the like comes back under (16 bits, as FragmentActivity requires). */
	static final int REQUEST_CODE = 0x4C4B;

	static final String EXTRA_OBJECT_ID = "com.facebook.widget.LikeView.OBJECT_ID";

	private static final Map<String, Integer> likeCounts = new HashMap<String, Integer>();
	private static final Set<String> likedObjects = new HashSet<String>();

	private String objectId;
	private Style style;

	public LikeView(Context context) {
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public LikeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				like();
			}
		});
		updateText();
	}

	public void setLikeViewStyle(Style style) {
		this.style = style;
		updateText();
	}

	/** The count is always shown inline, in the button's text. */
	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
		updateText();
	}

	/**
	 * True when the result is a like made by a LikeView (the activity must hand its
	 * onActivityResult here).
	 */
	public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
				&& data.getStringExtra(EXTRA_OBJECT_ID) != null;
	}

	private void like() {
		synchronized (likedObjects) {
			// A second click on an object already liked does nothing in this stub, whereas the
			// SDK's LikeView toggles the like off.
			if (objectId == null || !likedObjects.add(objectId)) {
				return;
			}
			Integer count = likeCounts.get(objectId);
			likeCounts.put(objectId, count == null ? 1 : count + 1);
		}
		updateText();
		Intent intent = new Intent(getContext(), LikeResultActivity.class);
		intent.putExtra(EXTRA_OBJECT_ID, objectId);
		activity().startActivityForResult(intent, REQUEST_CODE);
	}

	private Activity activity() {
		Context context = getContext();
		while (!(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	private void updateText() {
		String text;
		Integer count;
		synchronized (likedObjects) {
			text = likedObjects.contains(objectId) ? "Liked" : "Like";
			count = likeCounts.get(objectId);
		}
		if (style == Style.BOX_COUNT) {
			text += " " + (count == null ? 0 : count);
		}
		setText(text);
	}
}
