/*
 * Shows a pull-to-refresh list of invite ratings, with a header for the current user's own entry,
 * and loads the data over the network with two AsyncTasks. The list lives in the AppInstance
 * singleton, so it outlasts this fragment: onCreateView reuses it when it is filled and otherwise
 * starts a full reload. A full reload (refreshList, then InvitesAsyncTask) cuts the list down to
 * one placeholder entry, fetches with the stored token, and then replaces the list and the header.
 * Pulling from the end runs InvitesPagingAsyncTask, which appends entries instead. Both tasks set
 * the list's pull mode from its size, show the menu again when they finish, and are cancelled when
 * the fragment detaches or is destroyed.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.adapters.RatingsFragmentInvitesListBaseAdapter;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.models.PagingModel;
import com.quabevel.models.RatingInviteModel;
import com.quabevel.models.RatingInviteModelArrayList;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class RatingsFragmentInvitesTab extends Fragment {

    /**
     * Singleton whose RatingInviteModelArrayList is the one list shared by the adapter, both tasks
     * and the refresh listener. It is fetched again before most uses.
     */
    private AppInstance appInstance;
    /**
     * Its pull mode also works as state: PULL_FROM_START while a full reload runs, PULL_FROM_END
     * when paging is allowed, and DISABLED when the list is empty.
     */
    private PullToRefreshListView listView;
    /**
     * Bound to the same list object that AppInstance holds, so entries added to or cleared from
     * that list show only after notifyDataSetChanged.
     */
    private RatingsFragmentInvitesListBaseAdapter adapter;
    /**
     * Shown in place of the list after a no-network reply to a full reload; tapping it starts the
     * reload again.
     */
    private TextView complexViewTapToRefresh;
    /**
     * Kept so onDetach and onDestroy can cancel it, and so onCreateView can tell that a reload has
     * already started.
     */
    private InvitesAsyncTask invitesAsyncTask;
    /**
     * Kept only so onDetach and onDestroy can cancel a page request that is still running.
     */
    private InvitesPagingAsyncTask invitesPagingAsyncTask;
    /**
     * Header for the user's own ranking entry; it is made visible only once a user rating object
     * is present.
     */
    private RelativeLayout relativeLayoutFragmentRatingsTabInvitesTopLayout;
    private TextView textViewFragmentRatingsTabInvitesTopName;
    private TextView textViewFragmentRatingsTabInvitesTopUserName;
    private TextView textViewFragmentRatingsTabInvitesTopInvitedCount;
    private TextView textViewFragmentRatingsTabInvitesTopRatingNumber;

    /**
     * Takes no arguments because the fragment reads all of its data from AppInstance.
     */
    public static Fragment instance() {
        return new RatingsFragmentInvitesTab();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view, named by a string resource, on every start, including when the
        // user returns to this tab.
        Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_RATING_INVITES_FRAGMENT), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_invites_tab_pionts, null);
        relativeLayoutFragmentRatingsTabInvitesTopLayout = (RelativeLayout)view.findViewById(R.id.relativeLayoutFragmentRatingsTabInvitesTopLayout);
        textViewFragmentRatingsTabInvitesTopUserName = (TextView)view.findViewById(R.id.textViewFragmentRatingsTabInvitesTopUserName);
        textViewFragmentRatingsTabInvitesTopName = (TextView)view.findViewById(R.id.textViewFragmentRatingsTabInvitesTopName);
        textViewFragmentRatingsTabInvitesTopInvitedCount = (TextView)view.findViewById(R.id.textViewFragmentRatingsTabInvitesTopInvitedCount);
        textViewFragmentRatingsTabInvitesTopRatingNumber = (TextView)view.findViewById(R.id.textViewFragmentRatingsTabInvitesTopRatingNumber);
        listView = (PullToRefreshListView)view.findViewById(R.id.listViewFragmentInvitesTabInvitesList);
        complexViewTapToRefresh = (TextView)view.findViewById(R.id.textViewFragmentRatingsTabInvitesTapToRefresh);
        complexViewTapToRefresh.setOnClickListener(new RefreshClickListener());
        listView.setOnRefreshListener(new CustomRefreshListener());
        // When no list exists yet, an empty one is created here, so the size check below then
        // starts a reload.
        appInstance = AppInstance.getInstance();
        if (appInstance.getRatingInviteModelArrayList() == null)
        {
            appInstance.setRatingInviteModelArrayList(new RatingInviteModelArrayList());
            appInstance.getRatingInviteModelArrayList().setTopInviteRatingList(new ArrayList<RatingInviteModel>());
        }
        // The adapter gets the list reference rather than a copy of its entries, which is what
        // lets later clear and add calls reach it.
        adapter = new RatingsFragmentInvitesListBaseAdapter(getActivity(), appInstance.getRatingInviteModelArrayList().getTopInviteRatingList());
        listView.setAdapter(adapter);
        // Without this call, onCreateOptionsMenu is never called and the refresh item never
        // appears.
        setHasOptionsMenu(true);

        // An empty list means nothing is cached; refreshList adds one placeholder entry and starts
        // the request.
        if (appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().size() == 0) {
            refreshList();
        }
        else {
            // صفحه اول داده ها موجود است
            setMenuVisibility(true);
            // Cached entries already exist, so pulling from the end fetches the next page.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            // Fills the header from the cached user object, using the same steps as the success
            // path of the full reload.
            if (appInstance.getRatingInviteModelArrayList().getUserRatingObj() != null) {
                if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getUserName() != null) {
                    textViewFragmentRatingsTabInvitesTopUserName.setText("@" + appInstance.getRatingInviteModelArrayList().getUserRatingObj().getUserName());
                }
                if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getFirstName() != null || appInstance.getRatingInviteModelArrayList().getUserRatingObj().getLastName() != null) {
                    textViewFragmentRatingsTabInvitesTopName.setText(appInstance.getRatingInviteModelArrayList().getUserRatingObj().getFirstName() + " " + appInstance.getRatingInviteModelArrayList().getUserRatingObj().getLastName());
                }
                // With no name at all, the name row is hidden and the user name takes its text
                // size. The top and bottom padding come from a string resource used as pixels, so
                // both resources must hold plain numbers or parsing throws.
                if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getFirstName() == null && appInstance.getRatingInviteModelArrayList().getUserRatingObj().getLastName() == null) {
                    textViewFragmentRatingsTabInvitesTopName.setVisibility(View.GONE);
                    textViewFragmentRatingsTabInvitesTopUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getResources().getString(R.string.ratingsFragmentNameTextSize)));
                    relativeLayoutFragmentRatingsTabInvitesTopLayout.setPadding(relativeLayoutFragmentRatingsTabInvitesTopLayout.getPaddingLeft(), Integer.parseInt(getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)), relativeLayoutFragmentRatingsTabInvitesTopLayout.getPaddingRight(), Integer.parseInt(getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)));
                }
                else {
                    // Whenever either part of the name is present, this sets the name text through
                    // fullNameMaker, replacing the text set just above.
                    textViewFragmentRatingsTabInvitesTopName.setText(Utility.fullNameMaker(appInstance.getRatingInviteModelArrayList().getUserRatingObj().getFirstName(), appInstance.getRatingInviteModelArrayList().getUserRatingObj().getLastName()));
                }
                if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getInvitedCount() != null) {
                    // The invited count is formatted with the pattern "###,##0.00".
                    textViewFragmentRatingsTabInvitesTopInvitedCount.setText(Utility.numberFormatter("", String.valueOf(appInstance.getRatingInviteModelArrayList().getUserRatingObj().getInvitedCount()), 0, "###,##0.00"));
                }
                if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getRatingNumber() != null) {
                    // Rating number shown with a "#" prefix; the user name above gets an "@"
                    // prefix.
                    textViewFragmentRatingsTabInvitesTopRatingNumber.setText("#" + appInstance.getRatingInviteModelArrayList().getUserRatingObj().getRatingNumber());
                }
                relativeLayoutFragmentRatingsTabInvitesTopLayout.setVisibility(View.VISIBLE);
            }
        }
        // Traced: a reload that starts from an empty list leaves only the placeholder (size 1)
        // with invitesAsyncTask set, so nothing more runs. A cached list of exactly one entry also
        // has size 1 but no task in a new fragment, so it is reloaded. Two or more entries just
        // show the list.
        if (appInstance.getRatingInviteModelArrayList().getTopInviteRatingList() != null && appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().size() > 1) {
            isVisibleTapToRefreshView(false);
        }
        else if (invitesAsyncTask == null) {
            refreshList();
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu before inflating, so only this fragment's items
        // are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_ratings_tab_invites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_fragment_ratings_tab_invites_refresh:
                // Starts a full reload; the menu is hidden while either task runs, so this is not
                // reached during a load.
                refreshList();
                break;
            default:
                break;
        }
        // The result of super is returned whether or not the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        // The same cancellation runs in onDetach and onDestroy. cancel(true) may interrupt the
        // network thread, and a cancelled AsyncTask gets onCancelled instead of onPostExecute.
        if (invitesPagingAsyncTask != null && !invitesPagingAsyncTask.isCancelled()) {
            invitesPagingAsyncTask.cancel(true);
        }
        if (invitesAsyncTask != null && !invitesAsyncTask.isCancelled()) {
            invitesAsyncTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (invitesPagingAsyncTask != null && !invitesPagingAsyncTask.isCancelled()) {
            invitesPagingAsyncTask.cancel(true);
        }
        if (invitesAsyncTask != null && !invitesAsyncTask.isCancelled()) {
            invitesAsyncTask.cancel(true);
        }
        super.onDestroy();
    }

    private void refreshList() {
        appInstance = AppInstance.getInstance();
        // The cached list, user header aside, is cut down to a single empty placeholder entry
        // until the reply arrives.
        appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().clear();
        appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().add(new RatingInviteModel());
        // The adapter is notified after the placeholder is added, so its count matches the list.
        adapter.notifyDataSetChanged();
        // With PULL_FROM_START, the refresh listener ignores pulls, so no page request can start
        // during the reload. setRefreshing shows the loading indicator without a scroll.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
        CoreModel coreModel = new CoreModel();
        // Token read from the app's private preferences; if it is absent, null is sent in the
        // request model.
        coreModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
        // getActivity must be non-null here, so refreshList runs only while the fragment is
        // attached.
        invitesAsyncTask = new InvitesAsyncTask(getActivity());
        invitesAsyncTask.execute(coreModel);
    }

    /**
     * Keeps exactly one of the tap-to-refresh view and the list visible at any time.
     */
    private void isVisibleTapToRefreshView(boolean isVisible) {
        if (isVisible) {
            complexViewTapToRefresh.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            complexViewTapToRefresh.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full reload task: it fetches the first data with the token and, on success, replaces the
     * shared list and the user header.
     */
    private class InvitesAsyncTask extends AsyncTask <CoreModel, Integer, RatingInviteModelArrayList> {

        private Activity activity;
        private DialogFragment dialog;

        public InvitesAsyncTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the menu so another reload cannot start, and brings the list back if the
            // tap-to-refresh view was showing.
            setMenuVisibility(false);
            isVisibleTapToRefreshView(false);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected RatingInviteModelArrayList doInBackground(CoreModel... params) {
            NetworkOperations networkOperations = new NetworkOperations(activity);
            // Only the first model passed to execute is used.
            return networkOperations.getRatingInvitesModel(params[0]);
        }

        @Override
        protected void onPostExecute(RatingInviteModelArrayList result) {
            super.onPostExecute(result);
            // Results are applied only if the task was not cancelled; unlike the paging task, this
            // one does not also check isAdded.
            if (!isCancelled() ) {
                appInstance = AppInstance.getInstance();
                if (result != null && result.getMessageId() != null) {
                    if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
                        // On success the list, placeholder included, is replaced by the entries in
                        // the reply.
                        appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().clear();
                        // A reply without a list leaves it empty, as the paging task does.
                        if (result.getTopInviteRatingList() != null) {
                            for (RatingInviteModel ratingInviteModel : result.getTopInviteRatingList()) {
                                appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().add(ratingInviteModel);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The stored user object is replaced even when the reply has none; in that
                        // case the header keeps whatever it showed before.
                        appInstance.getRatingInviteModelArrayList().setUserRatingObj(result.getUserRatingObj());
                        if (appInstance.getRatingInviteModelArrayList().getUserRatingObj() != null) {
                            if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getUserName() != null) {
                                textViewFragmentRatingsTabInvitesTopUserName.setText("@" + appInstance.getRatingInviteModelArrayList().getUserRatingObj().getUserName());
                            }
                            if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getFirstName() == null && appInstance.getRatingInviteModelArrayList().getUserRatingObj().getLastName() == null) {
                                textViewFragmentRatingsTabInvitesTopName.setVisibility(View.GONE);
                                textViewFragmentRatingsTabInvitesTopUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getResources().getString(R.string.ratingsFragmentNameTextSize)));
                                relativeLayoutFragmentRatingsTabInvitesTopLayout.setPadding(relativeLayoutFragmentRatingsTabInvitesTopLayout.getPaddingLeft(), Integer.parseInt(activity.getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)), relativeLayoutFragmentRatingsTabInvitesTopLayout.getPaddingRight(), Integer.parseInt(activity.getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)));
                            } else {
                                textViewFragmentRatingsTabInvitesTopName.setText(Utility.fullNameMaker(appInstance.getRatingInviteModelArrayList().getUserRatingObj().getFirstName(), appInstance.getRatingInviteModelArrayList().getUserRatingObj().getLastName()));
                            }
                            if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getInvitedCount() != null) {
                                textViewFragmentRatingsTabInvitesTopInvitedCount.setText(Utility.numberFormatter("", String.valueOf(appInstance.getRatingInviteModelArrayList().getUserRatingObj().getInvitedCount()), 0, "###,##0.00"));
                            }
                            if (appInstance.getRatingInviteModelArrayList().getUserRatingObj().getRatingNumber() != null) {
                                textViewFragmentRatingsTabInvitesTopRatingNumber.setText("#" + appInstance.getRatingInviteModelArrayList().getUserRatingObj().getRatingNumber());
                            }
                            relativeLayoutFragmentRatingsTabInvitesTopLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (result.getMessageId() == MessageConstants.NO_NETWORK_CONNECTION || result.getMessageId() == MessageConstants.NO_INTERNET_CONNECTION){
                        // Network failures swap in the tap-to-refresh view instead of a dialog,
                        // and the placeholder stays in the list.
                        isVisibleTapToRefreshView(true);
                    } else {
                        // Any other message id is shown in an InformativeDialog built from that
                        // id.
                        dialog = new InformativeDialog(result.getMessageId());
                        dialog.show(getFragmentManager(), "");
                    }
                }
                else {
                    // A null reply or a missing message id is treated as a server error.
                    dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
                    dialog.show(getFragmentManager(), "");
                    adapter.notifyDataSetChanged();
                }
                // Mode from size, traced: after a failure the placeholder remains (size 1), so the
                // mode becomes PULL_FROM_END. After a success with no entries the size is 0, so
                // the mode becomes DISABLED.
                listView.onRefreshComplete();
                if (appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().size() > 0) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                else {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // The menu is shown again on every path that was not cancelled, so the refresh
                // item comes back after errors too.
                setMenuVisibility(true);
            }
        }
    }

    /**
     * Paging task: it sends the current entry count and appends the returned entries to the end of
     * the shared list.
     */
    private class InvitesPagingAsyncTask extends AsyncTask <PagingModel, Integer, RatingInviteModelArrayList> {

        private Activity activity;
        private DialogFragment dialog;

        public InvitesPagingAsyncTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the menu is hidden; the list stays visible and keeps its entries while the page
            // loads.
            setMenuVisibility(false);
        }

        @Override
        protected RatingInviteModelArrayList doInBackground(PagingModel... params) {
            NetworkOperations networkOperations = new NetworkOperations(activity);
            return networkOperations.getRatingInvitesModelPaging(params[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(RatingInviteModelArrayList result) {
            super.onPostExecute(result);
            // Also requires isAdded, so no dialog is shown and no view is touched after the
            // fragment has left its activity.
            if (!isCancelled() && isAdded()) {
                appInstance = AppInstance.getInstance();
                if (result != null && result.getMessageId() != null) {
                    if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
                        // Entries are appended without clearing or de-duplication, and the adapter
                        // is notified only when the reply carries a list.
                        if (result.getTopInviteRatingList() != null) {
                            for (RatingInviteModel ratingInviteModel : result.getTopInviteRatingList()) {
                                appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().add(ratingInviteModel);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Every unsuccessful id, including the no-network ones, gets a dialog
                        // here, unlike the full reload.
                        dialog = new InformativeDialog(result.getMessageId());
                        dialog.show(getFragmentManager(), "");
                    }
                }
                else {
                    dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
                    dialog.show(getFragmentManager(), "");
                }
                // Same mode rule as the full reload; after a paging reply the list is normally
                // non-empty, so paging stays on.
                listView.onRefreshComplete();
                if (appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().size() > 0) {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                else {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                setMenuVisibility(true);
            }
        }
    }

    /**
     * Listener for pull gestures on the list; it acts only when paging is allowed.
     */
    private class CustomRefreshListener implements PullToRefreshBase.OnRefreshListener <ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (listView != null) {
                // A pull in any other mode, such as PULL_FROM_START during a full reload, starts
                // nothing.
                if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
                    PagingModel pagingModel = new PagingModel();
                    pagingModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
                    appInstance = AppInstance.getInstance();
                    // The page number sent is the current entry count: for example, with 20
                    // entries loaded, 20 is sent.
                    pagingModel.setPageNumber(appInstance.getRatingInviteModelArrayList().getTopInviteRatingList().size());
                    invitesPagingAsyncTask = new InvitesPagingAsyncTask(getActivity());
                    invitesPagingAsyncTask.execute(pagingModel);
                }
            }
        }
    }

    /**
     * Click listener on the tap-to-refresh view, which is shown after a network failure.
     */
    private class RefreshClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (v.getId() == R.id.textViewFragmentRatingsTabInvitesTapToRefresh) {
                // Hides the tap-to-refresh view and shows the list before the reload; onPreExecute
                // does the same again.
                isVisibleTapToRefreshView(false);
                refreshList();
            }
        }
    }
}
