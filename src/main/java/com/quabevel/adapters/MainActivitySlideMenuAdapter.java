/*
 * The adapter holds a fixed list of six titles read from string resources, and each row is
 * inflated from slidemenu_list_item.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.brimetix.manadsclient.R;

/**
 * Rows of the slide menu, in the order MainActivity maps the clicked positions (the list header
 * is position 0): news feed, friends, ratings, card, cash out, settings.
 */
public class MainActivitySlideMenuAdapter extends ArrayAdapter<String> {

	public MainActivitySlideMenuAdapter(Activity activity) {
		// Array index plus one is the clicked position, so cash out at index 4 arrives as position
		// 5. Reordering this array changes which screen each row opens.
		super(activity, R.layout.slidemenu_list_item, new String[] {
				activity.getResources().getString(R.string.title_fragment_newsfeed),
				activity.getResources().getString(R.string.fragment_friend_tab_core),
				activity.getResources().getString(R.string.title_fragment_rating_tab_core),
				activity.getResources().getString(R.string.title_fragment_quabevel_card),
				activity.getResources().getString(R.string.title_fragment_cashout_tab_core),
				activity.getResources().getString(R.string.title_fragment_settings) });
	}

}
