/*
 * Shows Facebook rating entries in a pull-to-refresh list whose adapter shares the models list. A
 * refresh here puts a single empty row in the list and starts RefreshDelayAsyncTask, which waits
 * three seconds and then ends the refreshing state and switches the list to PULL_FROM_END. Each
 * later pull starts the same delay. RatingsFragmentFacebookTabAsyncTask fetches the rating list
 * through NetworkOperations and, when the list is not null, replaces models with it.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.adapters.RatingsFragmentFacebookListBaseAdapter;
import com.quabevel.models.CoreModel;
import com.quabevel.models.RatingFacebookModel;
import com.quabevel.models.TransportableList;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class RatingsFragmentFacebookTab extends Fragment
{
   
   private PullToRefreshListView listViewRatingsFragmentFacebookTablist;
   private RatingsFragmentFacebookListBaseAdapter adapter;
   
   private ArrayList<RatingFacebookModel> models;

   /**
    * Returns a new fragment on each call.
    */
   public static Fragment instance()
   {
      return new RatingsFragmentFacebookTab();
   }
   
   @Override
   public void onStart()
   {
      super.onStart();
      Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_RATING_FACEBOOK_FRAGMENT), getActivity());
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_ratings_tab_facebook, null);

      listViewRatingsFragmentFacebookTablist = (PullToRefreshListView) view
            .findViewById(R.id.listViewRatingsFragmentFacebookTablist);
      models = new ArrayList<RatingFacebookModel>();
      adapter = new RatingsFragmentFacebookListBaseAdapter(getActivity(), models);
      listViewRatingsFragmentFacebookTablist.setOnRefreshListener(new CustomListener());
      listViewRatingsFragmentFacebookTablist.setAdapter(adapter);

      refreshList();
      return view;
   }

   private void refreshList()
   {
      // Both branches leave exactly one empty row: with 3 rows, the list is cleared and one is
      // added; with none, one is added.
      if (models.size() >= 1)
      {
         models.clear();
         models.add(new RatingFacebookModel());
      }
      else if (models.size() == 0)
      {
         models.add(new RatingFacebookModel());
      }

      listViewRatingsFragmentFacebookTablist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      // The delay starts before the refreshing state is shown; stopRefreshList ends it three
      // seconds later.
      new RefreshDelayAsyncTask().execute();
      listViewRatingsFragmentFacebookTablist.setRefreshing(false);
   }

   private void stopRefreshList()
   {
      // Ends the refreshing state and allows pulls only from the end of the list.
      listViewRatingsFragmentFacebookTablist.onRefreshComplete();
      listViewRatingsFragmentFacebookTablist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
   }

   private class CustomListener implements PullToRefreshBase.OnRefreshListener<ListView>
   {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
         // Each pull starts a separate three-second delay, whatever the current mode.
         new RefreshDelayAsyncTask().execute();
      }
   }
   
   // Waits three seconds, then ends the refresh state
   private class RefreshDelayAsyncTask extends AsyncTask<Void, Void, Void>
   {

      @Override
      protected Void doInBackground(Void... params)
      {
         try
         {
            // The sleep runs on the background thread, so the UI stays responsive; an interrupt
            // only ends the wait early.
            Thread.sleep(3000);
         }
         catch (InterruptedException e)
         {
            e.printStackTrace();
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {
         stopRefreshList();
         // The options menu is enabled only after the first delay completes.
         setHasOptionsMenu(true);
         
         super.onPostExecute(result);
      }
      

   }

   /**
    * Fetches the rating list with the token in the given CoreModel and, on a non-null list,
    * replaces models with it.
    */
   private class RatingsFragmentFacebookTabAsyncTask extends
         AsyncTask<CoreModel, Void, TransportableList<RatingFacebookModel>>
   {
      private Activity activity;

      public RatingsFragmentFacebookTabAsyncTask(FragmentActivity activity)
      {

         this.activity = activity;
      }

      @Override
      protected TransportableList<RatingFacebookModel> doInBackground(CoreModel... params)
      {
         NetworkOperations networkOperations = new NetworkOperations(activity);
         return networkOperations.getRatingFacebookModel(params[0]);
      }

      @Override
      protected void onPostExecute(TransportableList<RatingFacebookModel> result)
      {
         super.onPostExecute(result);
         // If the list is null, the rows already shown are kept.
         if (result.getList() != null)
         {
            models.clear();
            for (RatingFacebookModel ratingFacebookModel : result.getList())
            {
               models.add(ratingFacebookModel);
            }
            adapter.notifyDataSetChanged();
         }
         
      }
   }
}
