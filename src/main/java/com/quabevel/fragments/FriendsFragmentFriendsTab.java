/*
 * Shows the user's friends in a pull-to-refresh list whose rows live in the shared AppInstance
 * list, so they outlast this fragment and are reused when it is recreated. A full load clears that
 * list and runs one background task that fetches the first set of friends. It starts when the list
 * is empty or from the refresh menu item. Pulling from the end of a non-empty list runs a second
 * task that appends the next set. Both tasks report through a message id that fills the list,
 * swaps it for a text message or opens an InformativeDialog, then set the pull mode from whether
 * any friends remain. Tapping a row opens that friend's profile.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.activities.FriendsUserProfileActivity;
import com.quabevel.adapters.FriendsFragmentFriendsListBaseAdapter;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.models.FriendsModel;
import com.quabevel.models.FriendsModelArrayList;
import com.quabevel.models.PagingModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class FriendsFragmentFriendsTab extends Fragment {
	private PullToRefreshListView listView;
	private TextView textViewNoData;
	private FriendsFragmentFriendsListBaseAdapter adapter;
	/**
	 * Task behind a full reload; kept in a field so the lifecycle callbacks can cancel it.
	 */
	private FriendsFragmentFriendsTabAsyncTask friendsFragmentFriendsTabAsyncTask;
	/**
	 * Task appending the next page; refreshList cancels it before clearing the list.
	 */
	private FriendsPagingAsyncTask friendsPagingAsyncTask;
	private AppInstance appInstance;

	public static Fragment instance() {
		return new FriendsFragmentFriendsTab();
	}

	@Override
	public void onStart() {
		super.onStart();
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_FRIENDS_FRAGMENT_FRIENDS), getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View v = inflater.inflate(R.layout.fragment_friends_tab_friends, null);

		// listView :)
		listView = (PullToRefreshListView) v.findViewById(R.id.listViewFriendsFragmentFriendsTabList);
		// The listener only loads more while the list is in PULL_FROM_END mode, and that mode is
		// set only when friends are shown.
		listView.setOnRefreshListener(new CustomRefreshListener());

		// textViewNoData
		textViewNoData = (TextView) v.findViewById(R.id.textViewFriendsFragmentFriendsTabListNoData);

		// variables :D
		appInstance = AppInstance.getInstance();
		// The shared list is null on first use. An existing but empty list means an earlier load
		// found nothing, so the no-friends text is prepared before the reload below.
		if (appInstance.getFriendModels() == null) {
			appInstance.setFriendsModels(new ArrayList<FriendsModel>());
		} else if (appInstance.getFriendModels().size() < 1) {
			textViewNoData.setText(getResources().getString(R.string.message_listview_below_friends_no_friends));
		}

		// adapter
		adapter = new FriendsFragmentFriendsListBaseAdapter(getActivity(), appInstance.getFriendModels());
		// The adapter wraps the shared list object itself, so each clear or add on it followed by
		// notifyDataSetChanged redraws the rows.
		listView.setAdapter(adapter);

		// Item Click Listener
		listView.setOnItemClickListener(new FriendsOnItemClickListener());

		// enable the options menu
		setHasOptionsMenu(true);

		// if there are no friends loaded yet
		if (appInstance.getFriendModels().size() == 0) {
			// With an empty list the friends are fetched from the server; otherwise the cached
			// rows are shown at once with paging enabled and no network call.
			refreshList();
		} else {
			setMenuVisibility(true);
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			textViewNoData.setVisibility(ListView.GONE);
			listView.setVisibility(ListView.VISIBLE);
		}

		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing removes items already placed in the menu by the activity or other fragments,
		// leaving only this fragment's menu.
		menu.clear();
		inflater.inflate(R.menu.menu_fragment_quabevel_friends, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.fragment_quabevel_friends_refresh:
			refreshList();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		// cancel(true) interrupts a running task, so its result is not applied to this fragment's
		// views. The same checks repeat in onDestroy.
		if (friendsFragmentFriendsTabAsyncTask != null && !friendsFragmentFriendsTabAsyncTask.isCancelled())
			friendsFragmentFriendsTabAsyncTask.cancel(true);
		if (friendsPagingAsyncTask != null && !friendsPagingAsyncTask.isCancelled())
			friendsPagingAsyncTask.cancel(true);
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		if (friendsFragmentFriendsTabAsyncTask != null && !friendsFragmentFriendsTabAsyncTask.isCancelled())
			friendsFragmentFriendsTabAsyncTask.cancel(true);
		if (friendsPagingAsyncTask != null && !friendsPagingAsyncTask.isCancelled())
			friendsPagingAsyncTask.cancel(true);
		super.onDestroy();
	}

	private void refreshList() {
		// visibility of listview and textViewNoData

		textViewNoData.setVisibility(View.GONE);
		listView.setVisibility(ListView.VISIBLE);

		// erase the old friends
		appInstance = AppInstance.getInstance();
		// A page still loading would append its stale friends to the new load.
		if (friendsPagingAsyncTask != null && !friendsPagingAsyncTask.isCancelled())
			friendsPagingAsyncTask.cancel(true);
		// Clears the shared list in place and redraws, so the old rows vanish before the new load
		// returns.
		appInstance.getFriendModels().clear();
		adapter.notifyDataSetChanged();
		// PULL_FROM_START with setRefreshing shows the header spinner. The refresh listener
		// ignores this mode, so no paging starts.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing();
		// getting token to use :D
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);

		// making and setting the coreModel
		CoreModel coreModel = new CoreModel();
		// Token read from private preferences; null if it was never stored.
		coreModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));

		// async task
		friendsFragmentFriendsTabAsyncTask = new FriendsFragmentFriendsTabAsyncTask(getActivity());
		// Needs getActivity() non-null, so refreshList must only run while the fragment is
		// attached.
		friendsFragmentFriendsTabAsyncTask.execute(coreModel);

	}

	private class FriendsFragmentFriendsTabAsyncTask extends AsyncTask<CoreModel, Void, FriendsModelArrayList> {
		FriendsFragmentFriendsTabAsyncTask(Activity activity) {
			this.activity = activity;
		}

		Activity activity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides this fragment's menu so the refresh item cannot start a second full load while
			// this one runs.
			setMenuVisibility(false);
		}

		@Override
		protected FriendsModelArrayList doInBackground(CoreModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.getTopFriends(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		DialogFragment dialog;

		@Override
		protected void onPostExecute(FriendsModelArrayList result) {
			super.onPostExecute(result);
			// Skips every update once the task is cancelled or the fragment has left its activity,
			// since getResources and the views need an attached fragment.
			if (!isCancelled() && isAdded()) {
				textViewNoData.setVisibility(View.GONE);
				// Resets the text to the no-friends message; the connection-error branches below
				// overwrite it.
				textViewNoData.setText(getResources().getString(R.string.message_listview_below_friends_no_friends));
				appInstance = AppInstance.getInstance();
				// A null result or null message id is handled as SERVER_ERROR_1, which
				// InformativeDialog shows as the server-error message.
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						appInstance.getFriendModels().clear();
						// Success replaces the whole list: if 20 friends are returned, the list
						// holds exactly those 20.
						for (FriendsModel friendModel : result.getFriendList())
							appInstance.getFriendModels().add(friendModel);
						adapter.notifyDataSetChanged();
					} else if (result.getMessageId() == MessageConstants.NO_INTERNET_CONNECTION) {
						appInstance.getFriendModels().clear();
						adapter.notifyDataSetChanged();
						textViewNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						textViewNoData.setText(getResources().getString(R.string.message_internet_connection_problem));
					} else if (result.getMessageId() == MessageConstants.NO_NETWORK_CONNECTION) {
						appInstance.getFriendModels().clear();
						adapter.notifyDataSetChanged();
						textViewNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						textViewNoData.setText(getResources().getString(R.string.message_network_connection_problem));
					}else{
					// Any other id opens a dialog whose text InformativeDialog picks from that id,
					// and leaves the list empty.
					dialog = new InformativeDialog(result.getMessageId());
					dialog.show(getFragmentManager(), "");
					appInstance.getFriendModels().clear();
					adapter.notifyDataSetChanged();
					}
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
					appInstance.getFriendModels().clear();
					adapter.notifyDataSetChanged();
				}
				// Ends the spinner, then sets the pull mode from the outcome. With friends,
				// pulling from the bottom pages. With none, pulling is disabled and the text (no
				// friends or a connection message) replaces the list.
				listView.onRefreshComplete();
				if (appInstance.getFriendModels().size() > 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					textViewNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					textViewNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				setMenuVisibility(true);
			}
		}
	}

	private class CustomRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			if (listView != null && listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// getting token to use :D
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);
				// making and setting the pagingModel
				PagingModel pagingModel = new PagingModel();
				pagingModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
				appInstance = AppInstance.getInstance();
				// The value sent as the page number is the count of friends already loaded: with
				// 20 rows it is 20.
				pagingModel.setPageNumber(appInstance.getFriendModels().size());
				// async task
				friendsPagingAsyncTask = new FriendsPagingAsyncTask(getActivity());
				friendsPagingAsyncTask.execute(pagingModel);
			}
		}
	}

	private class FriendsPagingAsyncTask extends AsyncTask<PagingModel, Void, FriendsModelArrayList> {
		FriendsPagingAsyncTask(Activity activity) {
			this.activity = activity;
		}

		Activity activity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Keeps the menu visible, so the refresh item stays usable while a page loads;
			// refreshList cancels this task before it clears the list.
			setMenuVisibility(true);
		}

		@Override
		protected FriendsModelArrayList doInBackground(PagingModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.getTopFriendsPagination(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		DialogFragment dialog;

		@Override
		protected void onPostExecute(FriendsModelArrayList result) {
			super.onPostExecute(result);
			if (!isCancelled() && isAdded()) {
				appInstance = AppInstance.getInstance();
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						// Success appends the page after the existing rows. Failures show a dialog
						// but keep the rows already shown.
						for (FriendsModel friendModel : result.getFriendList())
							appInstance.getFriendModels().add(friendModel);
						adapter.notifyDataSetChanged();
					} else {
						dialog = new InformativeDialog(result.getMessageId());
						dialog.show(getFragmentManager(), "");
					}
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
				}
				listView.onRefreshComplete();
				// Unlike the full load, this only sets the pull mode and never toggles the no-data
				// text.
				if (appInstance.getFriendModels().size() > 0) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}

				setMenuVisibility(true);
			}
		}
	}

	class FriendsOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The user id is read from the shared list at tap time, so it reflects the list as it
			// is then.
			Intent intent = new Intent(getActivity(), FriendsUserProfileActivity.class);
			// the list's header row shifts positions by one
			intent.putExtra(getResources().getString(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID),
					appInstance.getFriendModels().get((pos - 1)).getUserId());
			startActivity(intent);
		}

	}
}
