/*
 * Hosts the friends and contacts screens as action bar tabs and swaps the matching child fragment
 * into its content frame on each selection. onCreateView switches the activity's action bar to tab
 * mode and adds two tabs that use this fragment as listener. onTabSelected then picks the tab
 * fragment and sets the bar title. onDetach undoes the tab mode, removes the tabs and clears the
 * friend and contact lists held by the AppInstance singleton.
 */
package com.quabevel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class FriendsFragment extends Fragment implements ActionBar.TabListener
{

	/**
	 * Cached in onCreateView so onDetach can restore it; onDetach depends on onCreateView having
	 * run.
	 */
	private ActionBar actionBar;
	private Fragment fragment;
	private AppInstance appInstance;

	@Override
	public void onStart()
	{
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_FRIENDS_FRAGMENT), getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// save the action bar to access it later
		actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_friends, null);

		// make available tab navigation and show it
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// add the friends and contacts tabs
		actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.fragment_friend_quabevel_friends)).setTabListener(this));
		// Adding the first tab to an empty bar selects it, so onTabSelected has already run and
		// loaded the friends tab before the view is returned.
		actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.fragment_friend_quabevel_contacts)).setTabListener(this));

		return view;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		// Do nothing
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		// Do nothing
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
	{

		// Only two tabs are added, so the position is 0 or 1; default falls back to the friends
		// tab.
		switch (tab.getPosition())
		{
			case 0:
				fragment = FriendsFragmentFriendsTab.instance();
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.fragment_friend_quabevel_friends));
				break;
			case 1:
				fragment = FriendsFragmentContactsTab.instance();
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.fragment_friend_quabevel_contacts));
				break;
			default:
				fragment = FriendsFragmentFriendsTab.instance();
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.fragment_friend_quabevel_friends));
				break;
		}
		try
		{
			// The child fragment manager does the swap, and the supplied transaction is not used.
			// If the commit throws, for example after state was saved, the trace is printed and
			// the previous tab content stays.
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_friend_content_frame, fragment).commit();
		}
		catch (Exception tabError)
		{
			tabError.printStackTrace();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Restores standard navigation and drops the tabs so other screens in the same activity do
		// not show them.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.removeAllTabs();
		getActivity().supportInvalidateOptionsMenu();

		// The friend and contact lists live in the singleton, so they are emptied here rather than
		// left behind after this screen is gone.
		appInstance = AppInstance.getInstance();

		// clear the tab models
		if (appInstance.getFriendModels() != null)
			appInstance.getFriendModels().clear();

		if (appInstance.getContactModels() != null)
			appInstance.getContactModels().clear();

		// hide the options menu
		setMenuVisibility(false);
		// Together with setMenuVisibility(false), keeps this fragment's menu items out of the
		// options menu after detaching.
		setHasOptionsMenu(false);
	}

}
