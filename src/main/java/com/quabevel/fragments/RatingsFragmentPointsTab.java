/*
 * Shows the points leaderboard tab: a pull-to-refresh list of top-rated users and a header card
 * with the current user's username, name, points and rank. The list lives in the AppInstance
 * singleton, and the adapter is built on that same list object. The tasks change the list in place
 * and then call notifyDataSetChanged. refreshList starts PointsAsyncTask, which replaces the whole
 * list and the header; pulling from the end starts PointsPagingAsyncTask, which appends. The list
 * mode decides which pull does anything: CustomRefreshListener only loads a page while the mode is
 * PULL_FROM_END, and each finished load sets the mode again.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.activities.FriendsUserProfileActivity;
import com.quabevel.adapters.RatingsFragmentPointsListBaseAdapter;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.models.PagingModel;
import com.quabevel.models.RatingItemModel;
import com.quabevel.models.RatingPointModelArrayList;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class RatingsFragmentPointsTab extends Fragment {

    private TextView complexViewTapToRefresh, textViewFragmentRatingsTabPointsTopUserName, textViewFragmentRatingsTabPointsTopName, textViewFragmentRatingsTabPointsTopPoints, textViewFragmentRatingsTabPointsTopPointsID;
    private RelativeLayout relativeLayoutFragmentRatingsTabPointsTopLayout;
    /**
     * Its mode also acts as state: PULL_FROM_START while a full load runs, PULL_FROM_END when more
     * pages can be fetched, and DISABLED when the list ended up empty.
     */
    private PullToRefreshListView listview;
    private PointsAsyncTask pointsAsyncTask;
    private PointsPagingAsyncTask pointsPagingAsyncTask;
    private RatingsFragmentPointsListBaseAdapter adapter;
    /**
     * Process-wide holder of the leaderboard list; because the list outlives this fragment, a
     * recreated view shows rows that are already loaded instead of reloading them.
     */
    private AppInstance appInstance;

    public static Fragment instance() {
        return new RatingsFragmentPointsTab();
    }

    @Override
    public void onStart() {
        super.onStart();
        Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_RATING_POINTS_FRAGMENT), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_ratings_tab_pionts, null);
        relativeLayoutFragmentRatingsTabPointsTopLayout = (RelativeLayout) v.findViewById(R.id.relativeLayoutFragmentRatingsTabPointsTopLayout);
        textViewFragmentRatingsTabPointsTopUserName = (TextView) v.findViewById(R.id.textViewFragmentRatingsTabPointsTopUserName);
        textViewFragmentRatingsTabPointsTopName = (TextView) v.findViewById(R.id.textViewFragmentRatingsTabPointsTopName);
        textViewFragmentRatingsTabPointsTopPoints = (TextView) v.findViewById(R.id.textViewFragmentRatingsTabPointsTopPoints);
        textViewFragmentRatingsTabPointsTopPointsID = (TextView) v.findViewById(R.id.textViewFragmentRatingsTabPointsTopPointsID);
        listview = (PullToRefreshListView) v.findViewById(R.id.listViewRatingsFragmentPointsTab);
        complexViewTapToRefresh = (TextView) v.findViewById(R.id.textViewFragmentRatingsTabPointsTapToRefresh);
        complexViewTapToRefresh.setOnClickListener(new RefreshClickListener());
        listview.setOnRefreshListener(new CustomRefreshListener());
        appInstance = AppInstance.getInstance();
        // Creates the shared list on first use, so the adapter and every later
        // getTopPointRatingList() call in this class get a list rather than null.
        if (appInstance.getRatingPointModelArrayList() == null) {
            appInstance.setRatingPointModelArrayList(new RatingPointModelArrayList());
            appInstance.getRatingPointModelArrayList().setTopPointRatingList(new ArrayList<RatingItemModel>());
        }
        adapter = new RatingsFragmentPointsListBaseAdapter(getActivity(), appInstance.getRatingPointModelArrayList().getTopPointRatingList());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new RatingsOnItemClickListener());
        setHasOptionsMenu(true);
        // An empty list means nothing has been loaded yet, so a full load starts; otherwise the
        // cached rows are shown, paging is enabled, and the header card is rebuilt from the cached
        // user entry.
        if (appInstance.getRatingPointModelArrayList().getTopPointRatingList().size() == 0)
            refreshList();
        else {
            setMenuVisibility(true);
            listview.setMode(Mode.PULL_FROM_END);
            if (appInstance.getRatingPointModelArrayList().getUserRatingObj() != null) {
                if (appInstance.getRatingPointModelArrayList().getUserRatingObj().getUserName() != null)
                    textViewFragmentRatingsTabPointsTopUserName.setText("@" + appInstance.getRatingPointModelArrayList().getUserRatingObj().getUserName());
                // When the first and last name give no full name, the name row is hidden, the
                // username text is enlarged in sp, and the card's top and bottom padding are set
                // in pixels from string resources; the left and right padding are kept.
                if (!Utility.isEmptyOrNull(Utility.fullNameMaker(appInstance.getRatingPointModelArrayList().getUserRatingObj().getFirstName(), appInstance.getRatingPointModelArrayList().getUserRatingObj().getLastName())))
                    textViewFragmentRatingsTabPointsTopName.setText(Utility.fullNameMaker(appInstance.getRatingPointModelArrayList().getUserRatingObj().getFirstName(), appInstance.getRatingPointModelArrayList().getUserRatingObj().getLastName()));
                else {
                    textViewFragmentRatingsTabPointsTopName.setVisibility(View.GONE);
                    textViewFragmentRatingsTabPointsTopUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getResources().getString(R.string.ratingsFragmentNameTextSize)));
                    relativeLayoutFragmentRatingsTabPointsTopLayout.setPadding(relativeLayoutFragmentRatingsTabPointsTopLayout.getPaddingLeft(), Integer.parseInt(getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)), relativeLayoutFragmentRatingsTabPointsTopLayout.getPaddingRight(), Integer.parseInt(getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)));
                }
                if (appInstance.getRatingPointModelArrayList().getUserRatingObj().getPoint() != null) {
                    // Passes the points through Utility.numberFormatter with the "###,###"
                    // grouping pattern.
                    textViewFragmentRatingsTabPointsTopPoints.setText(Utility.numberFormatter("", String.valueOf(appInstance.getRatingPointModelArrayList().getUserRatingObj().getPoint()), 0, "###,###"));
                    Log.d("testB", String.valueOf(appInstance.getRatingPointModelArrayList().getUserRatingObj().getPoint()).toString());
                }
                if (appInstance.getRatingPointModelArrayList().getUserRatingObj().getRatingNumber() != null)
                    textViewFragmentRatingsTabPointsTopPointsID.setText("#" + appInstance.getRatingPointModelArrayList().getUserRatingObj().getRatingNumber());
                relativeLayoutFragmentRatingsTabPointsTopLayout.setVisibility(View.VISIBLE);
            }
        }
        // A one-row list can be the lone placeholder that refreshList inserts, so only more than
        // one row counts as loaded. With one row or fewer, a load starts unless a PointsAsyncTask
        // already exists, which also stops the refreshList call above from running twice.
        if (appInstance.getRatingPointModelArrayList().getTopPointRatingList() != null && appInstance.getRatingPointModelArrayList().getTopPointRatingList().size() > 1)
            isVisibleTapToRefreshView(false);
        else if (pointsAsyncTask == null)
            refreshList();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host or by other fragments, so only this tab's refresh item
        // appears.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_ratings_tab_points, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_fragment_ratings_tab_points_refresh:
                refreshList();
                break;

            default:
                break;
        }
        // Still delegates to super and returns its result, even for the refresh item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt the network call. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so neither task touches the views after this point; onDestroy
        // repeats the same checks, and the isCancelled test skips tasks that are already
        // cancelled.
        if (pointsAsyncTask != null && !pointsAsyncTask.isCancelled())
            pointsAsyncTask.cancel(true);
        if (pointsPagingAsyncTask != null && !pointsPagingAsyncTask.isCancelled())
            pointsPagingAsyncTask.cancel(true);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (pointsAsyncTask != null && !pointsAsyncTask.isCancelled())
            pointsAsyncTask.cancel(true);
        if (pointsPagingAsyncTask != null && !pointsPagingAsyncTask.isCancelled())
            pointsPagingAsyncTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Starts a full reload: empties the shared list and adds one blank RatingItemModel as a
     * placeholder row while the request runs. PULL_FROM_START with setRefreshing shows the loading
     * indicator, and because CustomRefreshListener ignores this mode, no page load can start on
     * top of the reload. The token is read from the app's private SharedPreferences and is null if
     * none was saved.
     */
    private void refreshList() {
        appInstance = AppInstance.getInstance();
        appInstance.getRatingPointModelArrayList().getTopPointRatingList().clear();
        adapter.notifyDataSetChanged();
        // The placeholder is added after notifyDataSetChanged. For example, a cached list of 30
        // rows becomes 1 row, which onPostExecute later replaces or, on a server error, clears.
        appInstance.getRatingPointModelArrayList().getTopPointRatingList().add(new RatingItemModel());
        listview.setMode(Mode.PULL_FROM_START);
        listview.setRefreshing(false);
        SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
        CoreModel core = new CoreModel();
        core.setToken(prefs.getString(getResources().getString(R.string._SP_TOKEN), null));
        pointsAsyncTask = new PointsAsyncTask(getActivity());
        pointsAsyncTask.execute(core);
    }

    /**
     * Switches between the tap-to-refresh message and the list; exactly one of the two is visible.
     */
    private void isVisibleTapToRefreshView(boolean state) {
        if (state) {
            complexViewTapToRefresh.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        } else {
            complexViewTapToRefresh.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the full leaderboard together with the user's own entry. The activity is captured when
     * the task is created and is used for the network call and, after the call returns, for
     * resources.
     */
    private class PointsAsyncTask extends AsyncTask<CoreModel, Integer, RatingPointModelArrayList> {
        private DialogFragment dialog;
        private Activity activity;

        public PointsAsyncTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hiding this fragment's menu keeps the refresh item from starting a second load while
            // this one runs.
            setMenuVisibility(false);
            isVisibleTapToRefreshView(false);
        }

        @Override
        protected RatingPointModelArrayList doInBackground(CoreModel... params) {
            NetworkOperations networkOperations = new NetworkOperations(activity);
            return networkOperations.getTopRatings(params[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(RatingPointModelArrayList result) {
            super.onPostExecute(result);
            isVisibleTapToRefreshView(false);
            // Results are dropped if the task was cancelled or the fragment is no longer attached,
            // because the views, resources and fragment manager used below need an attached
            // fragment.
            if (!isCancelled() && isAdded() && appInstance.getRatingPointModelArrayList() != null) {
                appInstance = AppInstance.getInstance();
                if (result != null && result.getMessageId() != null)
                    if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
                        // On success the list is cleared first, which removes the placeholder, and
                        // is then filled with the server's rows.
                        appInstance.getRatingPointModelArrayList().getTopPointRatingList().clear();
                        for (RatingItemModel item : result.getTopPointRatingList())
                            appInstance.getRatingPointModelArrayList().getTopPointRatingList().add(item);
                        adapter.notifyDataSetChanged();
                        appInstance.getRatingPointModelArrayList().setUserRatingObj(result.getUserRatingObj());
                        if (appInstance.getRatingPointModelArrayList().getUserRatingObj() != null) {
                            if (appInstance.getRatingPointModelArrayList().getUserRatingObj().getUserName() != null)
                                textViewFragmentRatingsTabPointsTopUserName.setText("@" + appInstance.getRatingPointModelArrayList().getUserRatingObj().getUserName());
                            if (!Utility.isEmptyOrNull(Utility.fullNameMaker(appInstance.getRatingPointModelArrayList().getUserRatingObj().getFirstName(), appInstance.getRatingPointModelArrayList().getUserRatingObj().getLastName())))
                                textViewFragmentRatingsTabPointsTopName.setText(Utility.fullNameMaker(appInstance.getRatingPointModelArrayList().getUserRatingObj().getFirstName(), appInstance.getRatingPointModelArrayList().getUserRatingObj().getLastName()));
                            else {
                                textViewFragmentRatingsTabPointsTopName.setVisibility(View.GONE);
                                textViewFragmentRatingsTabPointsTopUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getResources().getString(R.string.ratingsFragmentNameTextSize)));
                                relativeLayoutFragmentRatingsTabPointsTopLayout.setPadding(relativeLayoutFragmentRatingsTabPointsTopLayout.getPaddingLeft(), Integer.parseInt(activity.getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)), relativeLayoutFragmentRatingsTabPointsTopLayout.getPaddingRight(), Integer.parseInt(activity.getResources().getString(R.string.ratingsFragmentIfNameGonePaddingTopBottom)));
                            }
                            if (appInstance.getRatingPointModelArrayList().getUserRatingObj().getPoint() != null) {
                                textViewFragmentRatingsTabPointsTopPoints.setText(Utility.numberFormatter("", String.valueOf(appInstance.getRatingPointModelArrayList().getUserRatingObj().getPoint()), 0, "###,###"));
                                Log.d("testB", String.valueOf(appInstance.getRatingPointModelArrayList().getUserRatingObj().getPoint()).toString());
                            }
                            if (appInstance.getRatingPointModelArrayList().getUserRatingObj().getRatingNumber() != null)
                                textViewFragmentRatingsTabPointsTopPointsID.setText("#" + appInstance.getRatingPointModelArrayList().getUserRatingObj().getRatingNumber());
                            relativeLayoutFragmentRatingsTabPointsTopLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (result.getMessageId().intValue() == MessageConstants.NO_INTERNET_CONNECTION || result.getMessageId().intValue() == MessageConstants.NO_NETWORK_CONNECTION)
                        isVisibleTapToRefreshView(true);
                    else {
                        // Any other message id is shown in an InformativeDialog for that id; the
                        // list keeps whatever it held, including the placeholder.
                        dialog = new InformativeDialog(result.getMessageId().intValue());
                        dialog.show(getFragmentManager(), "");
                    }
                else {
                    // A missing result or message id is treated as a server error; the list is
                    // cleared so that the placeholder does not stay.
                    dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
                    dialog.show(getFragmentManager(), "");
                    appInstance.getRatingPointModelArrayList().getTopPointRatingList().clear();
                    adapter.notifyDataSetChanged();
                }
                listview.onRefreshComplete();
                // The mode follows the final list size: with rows, the next pull fetches a page;
                // with no rows, pulling is disabled. After a connection failure the placeholder is
                // still present, so the size is 1 and the mode becomes PULL_FROM_END.
                if (appInstance.getRatingPointModelArrayList().getTopPointRatingList().size() > 0)
                    listview.setMode(Mode.PULL_FROM_END);
                else
                    listview.setMode(Mode.DISABLED);
                setMenuVisibility(true);
            }
        }
    }

    /**
     * Fetches the next page and appends it to the shared list. Unlike the full load, it checks
     * only isCancelled before touching the views. It handles connection failures like any other
     * message id, with a dialog.
     */
    private class PointsPagingAsyncTask extends AsyncTask<PagingModel, Integer, RatingPointModelArrayList> {
        private DialogFragment dialog;
        private Activity activity;

        public PointsPagingAsyncTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setMenuVisibility(false);
        }

        @Override
        protected RatingPointModelArrayList doInBackground(PagingModel... params) {
            NetworkOperations networkOperations = new NetworkOperations(activity);
            return networkOperations.getTopRatingsPagination(params[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(RatingPointModelArrayList result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                appInstance = AppInstance.getInstance();
                if (result != null && result.getMessageId() != null)
                    if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
                        // A successful page that carries no list adds nothing.
                        if (result.getTopPointRatingList() != null) {
                            for (RatingItemModel item : result.getTopPointRatingList())
                                appInstance.getRatingPointModelArrayList().getTopPointRatingList().add(item);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        dialog = new InformativeDialog(result.getMessageId().intValue());
                        dialog.show(getFragmentManager(), "");
                    }
                else {
                    dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
                    dialog.show(getFragmentManager(), "");
                }
                // Ends the pull indicator and resets the mode by the same size rule as the full
                // load.
                listview.onRefreshComplete();
                if (appInstance.getRatingPointModelArrayList().getTopPointRatingList().size() > 0)
                    listview.setMode(Mode.PULL_FROM_END);
                else
                    listview.setMode(Mode.DISABLED);
                setMenuVisibility(true);
            }
        }
    }

    private class CustomRefreshListener implements OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Acts only in PULL_FROM_END mode. In PULL_FROM_START a full load is already running,
            // and DISABLED means there is nothing to page.
            if (listview != null && listview.getMode() == Mode.PULL_FROM_END) {
                SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
                PagingModel pagingModel = new PagingModel();
                pagingModel.setToken(prefs.getString(getResources().getString(R.string._SP_TOKEN), null));
                appInstance = AppInstance.getInstance();
                // The page number sent is the count of rows already held, so it works as an
                // offset: with 20 rows loaded, the request carries 20.
                pagingModel.setPageNumber(appInstance.getRatingPointModelArrayList().getTopPointRatingList().size());
                pointsPagingAsyncTask = new PointsPagingAsyncTask(getActivity());
                pointsPagingAsyncTask.execute(pagingModel);
            }
        }
    }

    private class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Fires only for the tap-to-refresh message view; it hides the message and starts a
            // full load.
            if (view.getId() == R.id.textViewFragmentRatingsTabPointsTapToRefresh) {
                isVisibleTapToRefreshView(false);
                refreshList();
            }
        }
    }

    class RatingsOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), FriendsUserProfileActivity.class);
            // The pull-to-refresh list puts its own header row at position 0, so the clicked
            // position is shifted down by one: tapping position 1 opens the user at list index 0.
            intent.putExtra(getResources().getString(R.string._B_EXTRA_FRIENDS_FRAGMENT_FRIEDS_ID), appInstance.getRatingPointModelArrayList().getTopPointRatingList().get(position - 1).getUserId());
            Log.d("decrypte", Utility.decrypt("", Utility.getAppSignature(getActivity())));
            startActivity(intent);
        }
    }
}
