/*
 * Loads a news feed from the network and shows it in a pull-to-refresh list, with two feed items
 * per row. refreshList starts NewsFeedAsync, which replaces the flat item list newsFeedModels and
 * rebuilds the paired rows in models, the list the adapter shows. A pull at the end of the list
 * starts NewsFeedAsyncPaging, which appends new items to newsFeedModels and rebuilds every row
 * from the start. When a task finishes, it sets the list mode: PULL_FROM_END while rows exist,
 * which is what lets the pull listener start paging, or DISABLED when the list is empty. Both
 * tasks are cancelled when the fragment is detached or destroyed.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.adapters.NewsFeedFragmentListAdapter;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.models.NewsFeedFragmentModel;
import com.quabevel.models.NewsFeedModel;
import com.quabevel.models.NewsFeedModelArrayList;
import com.quabevel.models.PagingModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class NewsFeedFragment extends Fragment
{
   /**
    * Shown only when the first load reports no network connection; tapping it hides it again and
    * restarts the load.
    */
   private TextView complexViewTapToRefresh;
   private PullToRefreshListView listViewNewsFeedFragmentList;
   private NewsFeedFragmentListAdapter adapter;
   
   /**
    * Rows bound to the adapter, each holding up to two feed items; they are always rebuilt from
    * newsFeedModels, the flat list of every item loaded so far.
    */
   private ArrayList<NewsFeedFragmentModel> models;
   private ArrayList<NewsFeedModel> newsFeedModels;
   
   /**
    * Kept as fields so that refreshList and the lifecycle callbacks can cancel a task that is
    * still running.
    */
   private NewsFeedAsync newsFeedAsync;
   private NewsFeedAsyncPaging newsFeedAsyncPaging;
   
   @Override
   public void onStart()
   {
      super.onStart();
      Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_NEWS_FEED_FRAGMENT), getActivity());
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      // On a first show, onStart and onResume both run, and refreshList also sends, so one screen
      // view can be reported more than once.
      Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_NEWS_FEED_FRAGMENT), getActivity());
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_newsfeed, container,
            false);
      
      setHasOptionsMenu(true);
      // The fragment's menu stays hidden until NewsFeedAsync finishes, so its refresh item cannot
      // start a second load while one is running.
      setMenuVisibility(false);
      getActivity().supportInvalidateOptionsMenu();
      
      listViewNewsFeedFragmentList = (PullToRefreshListView) view
            .findViewById(R.id.listViewNewsFeedFragmentList);
      // The listener only acts in PULL_FROM_END mode, so pulls during the first load do nothing.
      listViewNewsFeedFragmentList.setOnRefreshListener(new CustomOnRefreshListener());
      
      complexViewTapToRefresh = (TextView) view.findViewById(R.id.textViewNewsFeedTapToRefresh);
      complexViewTapToRefresh.setOnClickListener(new RefreshClickListener());
      
      newsFeedModels = new ArrayList<NewsFeedModel>();
      models = new ArrayList<NewsFeedFragmentModel>();
      // The adapter holds this same list, so every change to models must be followed by
      // notifyDataSetChanged.
      adapter = new NewsFeedFragmentListAdapter(getActivity(), models);
      listViewNewsFeedFragmentList.setAdapter(adapter);
      
      refreshList();
      
      return view;
   }
   
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
   {
      // Clearing first drops items other menu owners added, so only this fragment's menu is shown.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.menu_fragment_newsfeed, menu);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean isOptionItemSelected = false;
      
      switch (item.getItemId())
      {
         // The refresh item restarts a full load and reports the event as handled; other items go
         // to the superclass.
         case R.id.fragment_newsfeed_refresh:
            refreshList();
            isOptionItemSelected = true;
            break;
         default:
            isOptionItemSelected = super.onOptionsItemSelected(item);
            break;
      }
      
      return isOptionItemSelected;
   }
   
   @Override
   public void onDetach()
   {
      // Cancelling here and in onDestroy keeps a late result from touching views or the fragment
      // manager after the fragment is gone.
      if (newsFeedAsync != null && !newsFeedAsync.isCancelled())
      {
         newsFeedAsync.cancel(true);
      }
      if (newsFeedAsyncPaging != null && !newsFeedAsyncPaging.isCancelled())
      {
         newsFeedAsyncPaging.cancel(true);
      }
      super.onDetach();
   }
   
   @Override
   public void onDestroy()
   {
      if (newsFeedAsync != null && !newsFeedAsync.isCancelled())
      {
         newsFeedAsync.cancel(true);
      }
      if (newsFeedAsyncPaging != null && !newsFeedAsyncPaging.isCancelled())
      {
         newsFeedAsyncPaging.cancel(true);
      }
      super.onDestroy();
   }
   
   /**
    * Restarts the feed from the first items: it stops any paging, shows a single placeholder row
    * and starts NewsFeedAsync with the stored token.
    */
   private void refreshList()
   {
      Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_NEWS_FEED_FRAGMENT), getActivity());
      isVisibleTapToRefreshView(false);
      setMenuVisibility(false);
      // A page still loading would append its stale rows to the new load.
      if (newsFeedAsyncPaging != null && !newsFeedAsyncPaging.isCancelled())
      {
         newsFeedAsyncPaging.cancel(true);
      }
      // One empty row stays in the list while loading; the task's result replaces it or clears it.
      models.clear();
      models.add(new NewsFeedFragmentModel());
      adapter.notifyDataSetChanged();
      // Shows the refreshing state from the top while the load runs; onRefreshComplete in the task
      // ends it.
      listViewNewsFeedFragmentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      listViewNewsFeedFragmentList.setRefreshing(false);
      SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
            Activity.MODE_PRIVATE);
      CoreModel coreModel = new CoreModel();
      // The token comes from the app's private preferences and is null if it was never saved; it
      // is passed on unchecked.
      coreModel.setToken(sharedPreferences.getString(getResources().getString(
            R.string._SP_TOKEN), null));
      newsFeedAsync = new NewsFeedAsync(getActivity());
      newsFeedAsync.execute(coreModel);
      
   }
   
   private void isVisibleTapToRefreshView(boolean isVisible)
   {
      if (isVisible)
      {
         complexViewTapToRefresh.setVisibility(View.VISIBLE);
      }
      else
      {
         // GONE rather than INVISIBLE, so the hidden text takes no layout space.
         complexViewTapToRefresh.setVisibility(View.GONE);
      }
   }
   
   private class CustomOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
   {
      
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
         // PULL_FROM_END is set only after a load that leaves rows, so this listener never starts
         // paging while the first load is running.
         if (listViewNewsFeedFragmentList != null
               && listViewNewsFeedFragmentList.getMode() == PullToRefreshBase.Mode.PULL_FROM_END)
         {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                  getResources().getString(R.string._SP_QUABEVEL), Activity.MODE_PRIVATE);
            PagingModel pagingModel = new PagingModel();
            pagingModel.setToken(sharedPreferences.getString(getResources().getString(
                  R.string._SP_TOKEN), null));
            // The number sent is the count of items loaded so far, not a page index: with 20 items
            // loaded, the request carries 20.
            pagingModel.setPageNumber(newsFeedModels.size());
            newsFeedAsyncPaging = new NewsFeedAsyncPaging(getActivity());
            newsFeedAsyncPaging.execute(pagingModel);
         }
         
      }
   }
   
   /**
    * Runs the first feed request off the UI thread and, on success, replaces all rows with the new
    * items.
    */
   private class NewsFeedAsync extends AsyncTask<CoreModel, Void, NewsFeedModelArrayList>
   {
      
      private Activity activity;
      private DialogFragment dialog;
      
      public NewsFeedAsync(Activity activity)
      {
         this.activity = activity;
      }
      
      @Override
      protected NewsFeedModelArrayList doInBackground(CoreModel... params)
      {
         NetworkOperations networkOperations = new NetworkOperations(activity);
         // The token travels in the single CoreModel passed to execute.
         return networkOperations.getNewsFeed(params[0]);
      }
      
      @Override
      protected void onCancelled()
      {
         super.onCancelled();
      }
      
      @Override
      protected void onPostExecute(NewsFeedModelArrayList result)
      {
         super.onPostExecute(result);
         if (!isCancelled())
         {
            // A null result or a missing message id goes to the generic server-error branch below.
            if (result != null && result.getMessageId() != null)
            {
               if (result.getMessageId() == MessageConstants.SUCCESSFUL && result.getNewsFedList() != null)
               {
                  // The flat list is replaced rather than extended, so later paging starts again
                  // from the first item.
                  newsFeedModels.clear();
                  for (NewsFeedModel newsFeedModel : result.getNewsFedList())
                  {
                     newsFeedModels.add(newsFeedModel);
                  }
                  models.clear();
                  
                  // Pair the feed items into rows of two
                  for (int i = 0; i < newsFeedModels.size(); i = i + 2)
                  {
                     
                     NewsFeedFragmentModel newsFeedFragmentModel = new NewsFeedFragmentModel();
                     newsFeedFragmentModel.setLeft(newsFeedModels.get(i));
                     // Item i+1 exists only while i < size - 1: with 5 items, i takes the values
                     // 0, 2 and 4, giving rows (0,1), (2,3) and (4,null).
                     if (i < newsFeedModels.size() - 1)
                     {
                        newsFeedFragmentModel.setRight(newsFeedModels.get(i + 1));
                     }
                     else
                     {
                        newsFeedFragmentModel.setRight(null);
                     }
                     models.add(newsFeedFragmentModel);
                  }
                  adapter.notifyDataSetChanged();
               }
               else if (result.getMessageId() == MessageConstants.TOKEN_ERROR)
               {
                  // models still holds the placeholder row here, so the mode below becomes
                  // PULL_FROM_END.
                  Utility.finishForToken(activity);
               }
               else if (result.getMessageId() == MessageConstants.NO_NETWORK_CONNECTION)
               {
                  // The placeholder row also stays here, so the tap-to-refresh text appears beside
                  // it.
                  isVisibleTapToRefreshView(true);
               }
               else
               {
                  // Any other message id is shown in a dialog and the list is emptied, which
                  // disables pulling below.
                  dialog = new InformativeDialog(result.getMessageId());
                  dialog.show(getFragmentManager(), "");
                  models.clear();
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
               dialog.show(getFragmentManager(), "");
               models.clear();
               adapter.notifyDataSetChanged();
            }
            // Ends the refreshing state, then chooses the mode from the rows left, which decides
            // whether a pull at the end can start paging.
            listViewNewsFeedFragmentList.onRefreshComplete();
            if (models.size() > 0)
            {
               listViewNewsFeedFragmentList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            else
            {
               listViewNewsFeedFragmentList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // Shows the menu hidden by refreshList, so the refresh item is usable again.
            setMenuVisibility(true);
         }
      }
   }
   
   /**
    * Fetches more feed items after those already loaded, appends them to newsFeedModels and
    * rebuilds every row.
    */
   private class NewsFeedAsyncPaging extends AsyncTask<PagingModel, Void, NewsFeedModelArrayList>
   {
      
      private Activity activity;
      private DialogFragment dialog;
      
      public NewsFeedAsyncPaging(Activity activity)
      {
         this.activity = activity;
      }
      
      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
      }
      
      @Override
      protected NewsFeedModelArrayList doInBackground(PagingModel... params)
      {
         NetworkOperations networkOperations = new NetworkOperations(activity);
         return networkOperations.getNewsFeedPaging(params[0]);
      }
      
      @Override
      protected void onCancelled()
      {
         super.onCancelled();
      }
      
      @Override
      protected void onPostExecute(NewsFeedModelArrayList result)
      {
         super.onPostExecute(result);
         // isAdded guards the use of getFragmentManager and the list views once the fragment has
         // left its activity.
         if (!isCancelled() && isAdded())
         {
            if (result != null && result.getMessageId() != null)
            {
               if (result.getMessageId() == MessageConstants.SUCCESSFUL)
               {
                  if (result.getNewsFedList() != null)
                  {
                     // All rows are rebuilt from the full flat list, so pairs stay in order: 5 old
                     // and 3 new items give 8 items and 4 rows, and item 4 is now paired with item
                     // 5.
                     models.clear();
                     adapter.notifyDataSetChanged();
                     for (NewsFeedModel newsFeedModel : result.getNewsFedList())
                     {
                        newsFeedModels.add(newsFeedModel);
                     }
                     
                     // Pair the feed items into rows of two
                     for (int i = 0; i < newsFeedModels.size(); i = i + 2)
                     {
                        
                        NewsFeedFragmentModel newsFeedFragmentModel = new NewsFeedFragmentModel();
                        newsFeedFragmentModel.setLeft(newsFeedModels.get(i));
                        // There is no else branch here, so a row with an odd last item keeps
                        // whatever right value a new NewsFeedFragmentModel has.
                        if (i < newsFeedModels.size() - 1)
                        {
                           newsFeedFragmentModel.setRight(newsFeedModels.get(i + 1));
                        }
                        models.add(newsFeedFragmentModel);
                     }
                     adapter.notifyDataSetChanged();
                  }
               }
               else if (result.getMessageId() == MessageConstants.TOKEN_ERROR)
               {
                  Utility.finishForToken(activity);
               }
               else
               {
                  // On errors the rows are left as they were, so items loaded earlier stay
                  // visible.
                  dialog = new InformativeDialog(result.getMessageId());
                  dialog.show(getFragmentManager(), "");
               }
            }
            else
            {
               dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
               dialog.show(getFragmentManager(), "");
            }
            // The same mode rule as the first load: rows keep end paging enabled, an empty list
            // disables pulling.
            listViewNewsFeedFragmentList.onRefreshComplete();
            if (models.size() > 0)
            {
               listViewNewsFeedFragmentList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            else
            {
               listViewNewsFeedFragmentList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
         }
      }
   }
   
   private class RefreshClickListener implements View.OnClickListener
   {

      @Override
      public void onClick(View view)
      {

         Log.d("testD", "click: " + view.getId());
         Log.d("testD", "bizimmki:2131493157");
         // Only the tap-to-refresh view restarts the load; clicks on any other view are ignored.
         if (view.getId() == R.id.textViewNewsFeedTapToRefresh)
         {
            Log.d("testD", "bizimmki");
            isVisibleTapToRefreshView(false);
            refreshList();
         }
         
      }
      
   }
   
}
