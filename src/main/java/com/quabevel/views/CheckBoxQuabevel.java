package com.quabevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.brimetix.manadsclient.R;

public class CheckBoxQuabevel extends CheckBox {

	Context context;

	public CheckBoxQuabevel(Context context) {
		super(context);
		this.context = context;
	}

	public CheckBoxQuabevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CheckBoxQuabevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Moves the label right by an extra dimension; getDimension gives float pixels, truncated
	 * here, so 12.75 becomes 12.
	 */
	@Override
	public int getCompoundPaddingLeft() {
		return super.getCompoundPaddingLeft()
				+ (int) context
						.getResources()
						.getDimension(
								R.dimen.linearlayoutFragmentFriendsTabsCheckBoxDrawablePadding);
	}

}
