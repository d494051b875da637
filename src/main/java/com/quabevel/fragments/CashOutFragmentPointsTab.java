/*
 * Shows the user's point balance, their cash-out history and the available cash-out types, and
 * sends a cash-out request for the type picked in the spinner. The data lives in the
 * CashOutPointModel held by AppInstance, which outlives this fragment. Both adapters are given
 * that model's lists, so each load or submit changes those lists in place and then notifies the
 * adapters. onCreateView builds an empty model when none exists, then either starts a load through
 * refreshList or redraws from the cached model. CashOutPointsInfoAsyncTask loads the data and
 * PointSubmitAsyncTask posts a request; detach and destroy cancel both tasks, and a cancelled
 * task's result is ignored.
 */
package com.quabevel.fragments;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.adapters.CashOutFragmentPointsListAdapter;
import com.quabevel.adapters.PointsSpinnerTypeAdapter;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CashOutPointModel;
import com.quabevel.models.CashOutRequestModel;
import com.quabevel.models.CashOutSubmitModel;
import com.quabevel.models.CashOutTypesModel;
import com.quabevel.models.CoreModel;
import com.quabevel.models.PointModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class CashOutFragmentPointsTab extends Fragment {

	private AppInstance appInstance;
	private CashOutFragmentPointsListAdapter adapter;
	private PointsSpinnerTypeAdapter spinnerAdapter;
	private Spinner spinnerFragmentCashoutTabPointsTypes;
	private Button buttonFragmentCashoutTabPointsSubmit;
	private TextView textViewFragmentCashoutTabPointBalance,
			textViewFragmentCashoutTabPointTotalCashOut,
			textViewFragmentCashoutPointTotalPending,
			textViewNoData;
	private PullToRefreshListView listView;
	/**
	 * Hint entry that sits at position 0 of the type list; its id is 0, and the submit listener
	 * treats position 0 as "no type chosen".
	 */
	private CashOutTypesModel defaultcashOutTypesModel;

	/**
	 * Each task is kept in a field so onDetach and onDestroy can cancel it; a new run overwrites
	 * the field.
	 */
	private CashOutPointsInfoAsyncTask cashOutPointsInfoAsyncTask;
	private PointSubmitAsyncTask pointSubmitAsyncTask;

	public static Fragment instance() {
		return new CashOutFragmentPointsTab();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen to analytics each time the fragment becomes visible, not only when
		// it is first created.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_CASHOUT_FRAGMENT_MONEY_POINT), CashOutFragmentPointsTab.this.getActivity());	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// A fresh hint entry is built on every view creation; it is the entry put back at index 0
		// whenever a successful load rebuilds the type list.
		defaultcashOutTypesModel = new CashOutTypesModel();
		defaultcashOutTypesModel.setTypeName(getResources().getString(R.string.hint_cashout_type));
		defaultcashOutTypesModel.setTypeId(0);
		view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_cashout_points, null);

		// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);

		spinnerFragmentCashoutTabPointsTypes = (Spinner) view
				.findViewById(R.id.spinnerFragmentCashoutTabPointsTypes);
		buttonFragmentCashoutTabPointsSubmit = (Button) view
				.findViewById(R.id.buttonFragmentCashoutTabPointsSubmit);
		textViewFragmentCashoutTabPointBalance = (TextView) view
				.findViewById(R.id.textViewFragmentCashoutTabPointBalance);
		textViewFragmentCashoutTabPointTotalCashOut = (TextView) view
				.findViewById(R.id.textViewFragmentCashoutTabPointTotalCashOut);
		textViewFragmentCashoutPointTotalPending = (TextView) view
				.findViewById(R.id.textViewFragmentCashoutPointTotalPending);
		textViewNoData = (TextView) view
				.findViewById(R.id.listViewCashOutFragmentPointsTabListNoData);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.listViewCashOutFragmentPointsTabList);

		appInstance = AppInstance.getInstance();

		// The first time, the model is built with empty lists, a type list holding only the hint,
		// and an empty PointModel, so the code below can call getCashOutRequests, getTypeList and
		// getUserPoint without null checks.
		if (appInstance.getCashOutPointModel() == null) {
			appInstance.setCashOutPointModel(new CashOutPointModel());
			appInstance.getCashOutPointModel().setCashOutRequests(new ArrayList<CashOutRequestModel>());
			appInstance.getCashOutPointModel().setTypeList(new ArrayList<CashOutTypesModel>());
			appInstance.getCashOutPointModel().getTypeList().add(defaultcashOutTypesModel);
			appInstance.getCashOutPointModel().setUserPoint(new PointModel());
		}

		adapter = new CashOutFragmentPointsListAdapter(getActivity(),
				appInstance.getCashOutPointModel().getCashOutRequests());

		listView.setAdapter(adapter);

		spinnerAdapter = new PointsSpinnerTypeAdapter(getActivity().getApplicationContext(),
				getActivity(),
				android.R.layout.simple_spinner_item,
				android.R.id.text1, appInstance.getCashOutPointModel().getTypeList());
		spinnerFragmentCashoutTabPointsTypes.setAdapter(spinnerAdapter);
		spinnerFragmentCashoutTabPointsTypes
				.setOnItemSelectedListener(new TypeOnItemSelectedListener());

		// An empty request list means nothing was loaded yet, or the last load failed or was
		// stopped, so a load starts; otherwise the cached data is shown without a network call.
		if (appInstance.getCashOutPointModel().getCashOutRequests().size() == 0)
			refreshList();
		else {
			setMenuVisibility(true);
			// Pull-to-refresh stays off; reloading is only possible through the menu's refresh
			// item.
			listView.setMode(Mode.DISABLED);
			if (appInstance.getCashOutPointModel().getUserPoint() != null) {
				// Each figure is written only when the model has it, so a missing value leaves the
				// label's current text unchanged.
				if (appInstance.getCashOutPointModel().getUserPoint()
						.getCurrentPoint() != null)
					textViewFragmentCashoutTabPointBalance.setText(Utility.numberFormatter(
							"",
							appInstance
									.getCashOutPointModel()
									.getUserPoint()
									.getCurrentPoint()
									.toString(), 0, "###,###"));
				if (appInstance.getCashOutPointModel().getUserPoint()
						.getCashOutPoint() != null)
					textViewFragmentCashoutTabPointTotalCashOut.setText(Utility.numberFormatter(
							"",
							appInstance
									.getCashOutPointModel()
									.getUserPoint()
									.getCashOutPoint()
									.toString(), 0, "###,###"));
				if (appInstance.getCashOutPointModel().getUserPoint()
						.getPendingPoint() != null)
					textViewFragmentCashoutPointTotalPending.setText(Utility.numberFormatter(
							"",
							appInstance
									.getCashOutPointModel()
									.getUserPoint()
									.getPendingPoint()
									.toString(), 0, "###,###"));
			}
			textViewNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		buttonFragmentCashoutTabPointsSubmit
				.setOnClickListener(new PointsOnClickListener());
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes items inflated earlier, so only this tab's menu items are shown.
		menu.clear();
		inflater.inflate(R.menu.menu_fragment_cashout_tab_points, menu);
		appInstance = AppInstance.getInstance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Starts a full reload, the same path onCreateView takes when there is no cached data.
		case R.id.fragment_cashout_tab_points_refresh:
			refreshList();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDetach() {
		// cancel(true) may interrupt the background thread; onPostExecute checks isCancelled, so
		// no view is touched after detach.
		if (cashOutPointsInfoAsyncTask != null)
			if (!cashOutPointsInfoAsyncTask.isCancelled())
				cashOutPointsInfoAsyncTask.cancel(true);
		
		if (pointSubmitAsyncTask != null)
			if (!pointSubmitAsyncTask.isCancelled())
				pointSubmitAsyncTask.cancel(true);
		
		// A load stopped before its result leaves refreshList's blank entry behind.
		if (cashOutPointsInfoAsyncTask != null && cashOutPointsInfoAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
			appInstance.getCashOutPointModel().getCashOutRequests().clear();
		
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// Repeats the cancellation for the case where onDetach has not run; a task that is already
		// cancelled is skipped by the isCancelled check.
		if (cashOutPointsInfoAsyncTask != null)
			if (!cashOutPointsInfoAsyncTask.isCancelled())
				cashOutPointsInfoAsyncTask.cancel(true);
		
		if (pointSubmitAsyncTask != null)
			if (!pointSubmitAsyncTask.isCancelled())
				pointSubmitAsyncTask.cancel(true);
		
		super.onDestroy();
	}

	/**
	 * Resets the list to a single loading entry, reads the stored token and starts
	 * CashOutPointsInfoAsyncTask, which rebuilds the list when it finishes.
	 */
	private void refreshList() {
		textViewNoData.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		appInstance = AppInstance.getInstance();
		// Clear and add the blank entry, then notify, so the adapter never shows stale rows during
		// the load and its count matches the list.
		appInstance.getCashOutPointModel().getCashOutRequests().clear();
		// A blank entry keeps the list non-empty while loading. A successful load replaces it, a
		// failed one or onDetach stopping the load clears it, so the no-data text shows and the
		// next onCreateView loads again.
		appInstance.getCashOutPointModel().getCashOutRequests().add(new CashOutRequestModel());
		adapter.notifyDataSetChanged();
		listView.setMode(Mode.DISABLED);
		listView.setRefreshing(false);

		SharedPreferences sharedPreferences = this
				.getActivity()
				.getSharedPreferences(
						getResources().getString(R.string._SP_QUABEVEL),
						Context.MODE_PRIVATE);

		CoreModel coreModel = new CoreModel();

		// The token is null when none is stored, and it is sent as it is.
		coreModel.setToken(sharedPreferences.getString(getResources()
				.getString(R.string._SP_TOKEN), null));

		cashOutPointsInfoAsyncTask = new CashOutPointsInfoAsyncTask(
				CashOutFragmentPointsTab.this.getActivity());
		cashOutPointsInfoAsyncTask.execute(coreModel);
	}

	/**
	 * Records the chosen position in the spinner adapter, which is where the submit listener reads
	 * it.
	 */
	private class TypeOnItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			spinnerAdapter.setSelectedPosition(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Loads the balance, history and types. onPreExecute hides this fragment's menu so a second
	 * refresh cannot start, and onPostExecute shows the menu again.
	 */
	private class CashOutPointsInfoAsyncTask extends
			AsyncTask<CoreModel, Void, CashOutPointModel> {

		private DialogFragment dialog;
		private Activity activity;

		public CashOutPointsInfoAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CashOutFragmentPointsTab.this.setMenuVisibility(false);
		}

		@Override
		protected CashOutPointModel doInBackground(CoreModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			// Runs on the background thread; a null result is handled as a server error in
			// onPostExecute.
			return networkOperations.getCashOutPoint(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(CashOutPointModel result) {
			super.onPostExecute(result);
			// The result is applied only while the task is live and the fragment is still added,
			// because the views and getFragmentManager need an attached fragment.
			if (!isCancelled()) {
				if (isAdded()) {
					textViewNoData.setVisibility(View.GONE);
					if (result != null && result.getMessageId() != null) {
						if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
							// On success both lists are cleared and refilled rather than replaced,
							// so the adapters keep showing these list objects. The type list gets
							// the hint back at index 0 and the selection resets to it; if the
							// server returns 3 types, the list holds 4 and positions 1 to 3 can be
							// submitted.
							appInstance.getCashOutPointModel()
									.getCashOutRequests().clear();
							for (CashOutRequestModel item : result
									.getCashOutRequests())
								appInstance.getCashOutPointModel()
										.getCashOutRequests().add(item);
							adapter.notifyDataSetChanged();
							appInstance.getCashOutPointModel().getTypeList().clear();
							appInstance.getCashOutPointModel().getTypeList().add(defaultcashOutTypesModel);
							for (CashOutTypesModel item : result.getTypeList())
								appInstance.getCashOutPointModel().getTypeList().add(item);
							spinnerAdapter.notifyDataSetChanged();
							spinnerFragmentCashoutTabPointsTypes.setSelection(0);
							// The server's PointModel replaces the cached one and may be null, in
							// which case the labels keep the figures they already show.
							appInstance.getCashOutPointModel()
									.setUserPoint(
											result.getUserPoint());
							if (appInstance.getCashOutPointModel()
									.getUserPoint() != null) {
								if (appInstance.getCashOutPointModel()
										.getUserPoint().getCurrentPoint() != null)
									textViewFragmentCashoutTabPointBalance
											.setText(Utility.numberFormatter(
													"",
													appInstance
															.getCashOutPointModel()
															.getUserPoint()
															.getCurrentPoint()
															.toString(),
													0, "###,###"));
								if (appInstance.getCashOutPointModel()
										.getUserPoint().getCashOutPoint() != null)
									textViewFragmentCashoutTabPointTotalCashOut
											.setText(Utility.numberFormatter(
													"",
													appInstance
															.getCashOutPointModel()
															.getUserPoint()
															.getCashOutPoint()
															.toString(),
													0, "###,###"));
								if (appInstance.getCashOutPointModel()
										.getUserPoint().getPendingPoint() != null)
									textViewFragmentCashoutPointTotalPending
											.setText(Utility.numberFormatter(
													"",
													appInstance
															.getCashOutPointModel()
															.getUserPoint()
															.getPendingPoint()
															.toString(),
													0, "###,###"));
							}
						} else {
							// A non-success code is shown in a dialog, and the list is cleared so
							// the no-data text appears and the next onCreateView loads again.
							dialog = new InformativeDialog(
									result.getMessageId());
							dialog.show(getFragmentManager(), "");
							appInstance.getCashOutPointModel().getCashOutRequests().clear();
							adapter.notifyDataSetChanged();
						}
					} else {
						// A null result or a result without a message id both count as a generic
						// server error.
						dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
						dialog.show(getFragmentManager(), "");
						appInstance.getCashOutPointModel().getCashOutRequests().clear();
						adapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					listView.setMode(Mode.DISABLED);
					// The outcome decides visibility: any rows show the list, and an empty list
					// shows the no-data text instead.
					if (appInstance.getCashOutPointModel().getCashOutRequests()
							.size() > 0) {
						textViewNoData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						textViewNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					setMenuVisibility(true);
				}
			}
		}
	}

	/**
	 * Sends a cash-out request for the selected type. If only the hint is selected, it opens the
	 * spinner instead.
	 */
	private class PointsOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonFragmentCashoutTabPointsSubmit:
				if (spinnerAdapter.getSelectedPosition() != 0) {
					SharedPreferences sharedPreferences = CashOutFragmentPointsTab.this
							.getActivity()
							.getSharedPreferences(
									getResources()
											.getString(R.string._SP_QUABEVEL),
									Context.MODE_PRIVATE);

					CashOutSubmitModel cashOutSubmitModel = new CashOutSubmitModel();

					cashOutSubmitModel.setToken(sharedPreferences
							.getString(
									getResources()
											.getString(R.string._SP_TOKEN),
									null));
					// The amount is taken from the type's display name and the cash method is the
					// type's id; the earning type is always points on this tab.
					cashOutSubmitModel.setAmount(Utility.getAmountFromName(spinnerAdapter.getSelectedItem().getTypeName()));
					cashOutSubmitModel.setEarnningTypeId(BusinessConstants.EARN_TYPE_ENUM_POINT);
					cashOutSubmitModel.setCashMethodId(spinnerAdapter.getSelectedItem().getTypeId());

					pointSubmitAsyncTask = new PointSubmitAsyncTask(
							CashOutFragmentPointsTab.this.getActivity());
					pointSubmitAsyncTask.execute(cashOutSubmitModel);
				} else 
					spinnerFragmentCashoutTabPointsTypes.performClick();
				break;
			}
		}
	}

	/**
	 * Posts one cash-out request behind a loading dialog. On success it replaces the history and
	 * balances with the reply, and it leaves the type list as it is.
	 */
	private class PointSubmitAsyncTask extends
			AsyncTask<CashOutSubmitModel, Void, CashOutPointModel> {

		private DialogFragment dialog;
		private Activity activity;

		public PointSubmitAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new LoadingDialog();
			// Dismissed in onPostExecute, or in onCancelled when the task is cancelled.
			dialog.show(getFragmentManager(), "");
		}

		@Override
		protected CashOutPointModel doInBackground(CashOutSubmitModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			return networkOperations.submitCashOutPoint(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A submit cancelled at detach skips onPostExecute, so its loading dialog is dismissed
			// here while it is still added.
			if (dialog != null && dialog.isAdded())
				dialog.dismiss();
		}

		@Override
		protected void onPostExecute(CashOutPointModel result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// The loading dialog is dismissed first because the same field is then reused for
				// any error dialog.
				if (dialog != null)
					dialog.dismiss();
				appInstance = AppInstance.getInstance();
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId() == MessageConstants.SUCCESSFUL) {
						appInstance.getCashOutPointModel().getCashOutRequests()
								.clear();
						for (CashOutRequestModel item : result
								.getCashOutRequests())
							appInstance.getCashOutPointModel()
									.getCashOutRequests().add(item);
						adapter.notifyDataSetChanged();
						appInstance.getCashOutPointModel()
								.setUserPoint(
										result.getUserPoint());
						// Tests the reply's PointModel, which is the same object just stored in
						// the model, so the getUserPoint calls below are not null.
						if (result.getUserPoint() != null) {
							if (appInstance.getCashOutPointModel()
									.getUserPoint().getCurrentPoint() != null)
								textViewFragmentCashoutTabPointBalance
										.setText(Utility.numberFormatter(
												"",
												appInstance
														.getCashOutPointModel()
														.getUserPoint()
														.getCurrentPoint()
														.toString(), 0,
												"###,###"));
							if (appInstance.getCashOutPointModel()
									.getUserPoint().getCashOutPoint() != null)
								textViewFragmentCashoutTabPointTotalCashOut
										.setText(Utility.numberFormatter(
												"",
												appInstance
														.getCashOutPointModel()
														.getUserPoint()
														.getCashOutPoint()
														.toString(), 0,
												"###,###"));
							if (appInstance.getCashOutPointModel()
									.getUserPoint().getPendingPoint() != null)
								textViewFragmentCashoutPointTotalPending
										.setText(Utility.numberFormatter(
												"",
												appInstance
														.getCashOutPointModel()
														.getUserPoint()
														.getPendingPoint()
														.toString(), 0,
												"###,###"));
						}
					} else {
						// Unlike a failed load, a failed submit keeps the current history, so the
						// list stays visible.
						dialog = new InformativeDialog(
								result.getMessageId());
						dialog.show(getFragmentManager(), "");
					}
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
				}
				// Same visibility rule as after a load: rows show the list, and no rows show the
				// no-data text.
				listView.onRefreshComplete();
				listView.setMode(Mode.DISABLED);
				if (appInstance.getCashOutPointModel().getCashOutRequests().size() > 0) {
					textViewNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					textViewNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				setMenuVisibility(true);
			}
		}
	}
}
