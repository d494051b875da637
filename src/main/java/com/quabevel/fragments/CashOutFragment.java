/*
 * Hosts a two-tab cash-out screen using action bar tabs and swaps a child fragment for each tab.
 * onCreateView switches the host activity's action bar to tab mode and adds the tabs.
 * onTabSelected puts the money or points tab into the content frame. onDetach undoes the tab mode
 * and clears the cash-out models held in AppInstance, and it depends on actionBar having been set
 * in onCreateView.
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

public class CashOutFragment extends Fragment implements ActionBar.TabListener {
	// Fragments
	public Fragment fragment;
	// Variables
	private ActionBar actionBar;
	private AppInstance appInstance;

	@Override
	public void onStart() {
		super.onStart();
		// Google Analytics
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_CASHOUT_FRAGMENT), getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();

		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cashout, null);

		// Initialize action bar
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// First tab
		actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.title_fragment_cashout_tab_1)).setTabListener(this));

		// Second tab
		actionBar.addTab(actionBar.newTab().setText(getResources().getString(R.string.title_fragment_cashout_tab_2)).setTabListener(this));

		return view;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Select fragment
		switch (tab.getPosition()) {
		case 0:
			fragment = CashOutFragmentMoneyTab.instance();
			break;
		case 1:
			fragment = CashOutFragmentPointsTab.instance();
			break;
		default:
			fragment = CashOutFragmentMoneyTab.instance();
			break;
		}

		// The child fragment manager keeps the tab content inside this fragment's own layout; any
		// exception from the transaction is printed and otherwise ignored.
		try {
			getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_cashout_content_frame, fragment)
			.commit();
		} catch (Exception tabError) {
			tabError.printStackTrace();
		}			
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Back to standard navigation
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Remove all tabs
		actionBar.removeAllTabs();
		// Supposed to rebuild the menu.
		getActivity().supportInvalidateOptionsMenu();

		// Clearing both models drops cash-out data from the app-wide instance, so a later visit
		// starts without it.
		appInstance = AppInstance.getInstance();
		appInstance.setCashOutMoneyModel(null);
		appInstance.setCashOutPointModel(null);
	}
}
