/*
 * Switches the host activity's action bar to tab navigation with two tabs and shows the chosen
 * tab's fragment in a child content frame. Adding the first tab selects it, which runs
 * onTabSelected. On detach, the action bar returns to standard navigation, its tabs are removed,
 * and the rating lists cached on the shared AppInstance are set to null.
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

public class RatingsFragment extends Fragment implements ActionBar.TabListener
{
   
   /**
    * The child fragment for the selected tab; a new instance is made each time a tab is selected.
    */
   private Fragment fragment;
   
   private ActionBar actionBar;
   private AppInstance appInstance;
   
   @Override
   public void onStart()
   {
      super.onStart();
      Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_RATING_FRAGMENT), getActivity());
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      
      // The host must be an ActionBarActivity; the same action bar is restored in onDetach.
      actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
      actionBar.setTitle(getResources().getString(R.string.title_fragment_rating_tab_core));
      
      final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ratings, null);
      
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
      
      // The first tab added to a bar in tab mode becomes the selected tab, so onTabSelected runs
      // before this method returns.
      actionBar.addTab(actionBar
            .newTab()
            .setText(
                  getResources().getString(R.string.title_fragment_rating_tab_1)).setTabListener(
                  this));
      
      actionBar.addTab(actionBar
            .newTab()
            .setText(
                  getResources().getString(R.string.title_fragment_rating_tab_2)).setTabListener(
                  this));
      
      return view;
   }
   
   @Override
   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
   {
      
   }
   
   @Override
   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
   {
      // With two tabs, positions are 0 (points) and 1 (invites); any other position falls back to
      // points and resets the title.
      switch (tab.getPosition())
      {
         case 0:
            fragment = RatingsFragmentPointsTab.instance();
            break;
         case 1:
            fragment = RatingsFragmentInvitesTab.instance();
            break;
         default:
            fragment = RatingsFragmentPointsTab.instance();
            actionBar.setTitle(getResources().getString(R.string.title_fragment_rating_tab_1));
            break;
      }
      
      try
      {
         // A failed replace is only printed, leaving the content frame as it was.
         getChildFragmentManager().beginTransaction()
               .replace(R.id.fragment_ratings_content_frame, fragment).commit();
      }
      catch (Exception tabError)
      {
         tabError.printStackTrace();
      }
   }
   
   @Override
   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
   {
      
   }
   
   @Override
   public void onDetach()
   {
      super.onDetach();
      // Restores standard navigation and removes the tabs so that the next screen does not inherit
      // them.
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      actionBar.removeAllTabs();
      getActivity().supportInvalidateOptionsMenu();
      appInstance = AppInstance.getInstance();
      // Clears the rating lists cached on the AppInstance singleton so they do not outlive this
      // screen.
      if (appInstance.getRatingPointModelArrayList() != null)
      {
         appInstance.setRatingPointModelArrayList(null);
      }
      if (appInstance.getRatingInviteModelArrayList() != null)
      {
         appInstance.setRatingInviteModelArrayList(null);
      }
   }
}
