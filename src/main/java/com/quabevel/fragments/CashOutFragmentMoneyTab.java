/*
 * Shows the user's money balance, a list of past cash-out requests and a form to request a new
 * cash-out. The data lives in a process-wide CashOutMoneyModel held by AppInstance, so it outlives
 * each view; the list adapter and the spinner adapter are built on that model's lists and are
 * notified after each change. When the view is created, an empty request list makes refreshList
 * start CashOutMoneyInfoAsyncTask, which loads requests, cash-out types and balance; otherwise the
 * cached data is shown as is. The submit button leads through CashoutOnClickListener to
 * MoneySubmitAsyncTask, whose response replaces the requests and balance. onDetach cancels
 * whichever task is still running.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quabevel.adapters.CashOutFragmentMoneyListAdapter;
import com.quabevel.adapters.MoneySpinnerTypeAdapter;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CashOutMoneyModel;
import com.quabevel.models.CashOutRequestModel;
import com.quabevel.models.CashOutSubmitModel;
import com.quabevel.models.CashOutTypesModel;
import com.quabevel.models.CoreModel;
import com.quabevel.models.MoneyModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CashOutFragmentMoneyTab extends Fragment {

	private AppInstance appInstance;
	private Spinner spinnerFragmentCashoutTabMoneyTypes;
	private Button buttonFragmentCashoutTabMoneySubmit;
	private TextView textViewFragmentCashOutTabMoneyCurrentBalance;
	private TextView textViewFragmentCashOutTabMoneyTotalCashOut;
	private TextView textViewFragmentCashoutTabMoneyTotalPending;
	private EditText editTextfragmentCashoutTabMoney;
	private PullToRefreshListView listView;
	private TextView textViewNoData;
	private CashOutFragmentMoneyListAdapter adapter;
	private MoneySubmitAsyncTask moneySubmitAsyncTask;
	private CashOutMoneyInfoAsyncTask cashOutMoneyInfoAsyncTask;
	/**
	 * Placeholder type with id 0 and the hint text. It is kept at index 0 of the type list, so
	 * spinner position 0 means no type has been chosen yet.
	 */
	private CashOutTypesModel defaultcashOutTypesModel;

	/**
	 * Tracks the chosen position itself, fed by TypeOnItemSelectedListener; the click handler
	 * reads the selection from here rather than from the Spinner.
	 */
	private MoneySpinnerTypeAdapter spinnerAdapter;

	/**
	 * Takes no arguments; everything the tab shows comes from the shared AppInstance model.
	 */
	public static Fragment instance() {
		return new CashOutFragmentMoneyTab();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports this tab's screen name to analytics each time the fragment starts.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_CASHOUT_FRAGMENT_MONEY_TAB), getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Built again for each view because its label comes from resources, which needs an
		// attached activity.
		defaultcashOutTypesModel = new CashOutTypesModel();
		defaultcashOutTypesModel.setTypeName(getResources().getString(R.string.hint_cashout_type));
		defaultcashOutTypesModel.setTypeId(0);

		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_cashout_money, null);
		spinnerFragmentCashoutTabMoneyTypes = (Spinner) view.findViewById(R.id.spinnerFragmentCashoutTabMoneyTypes);
		editTextfragmentCashoutTabMoney = (EditText) view.findViewById(R.id.editTextfragmentCashoutTabMoney);
		buttonFragmentCashoutTabMoneySubmit = (Button) view.findViewById(R.id.buttonFragmentCashoutTabMoneySubmit);
		textViewFragmentCashOutTabMoneyCurrentBalance = (TextView) view.findViewById(R.id.textViewFragmentCashOutTabMoneyCurrentBalance);
		textViewFragmentCashOutTabMoneyTotalCashOut = (TextView) view.findViewById(R.id.textViewFragmentCashOutTabMoneyTotalCashOut);
		textViewFragmentCashoutTabMoneyTotalPending = (TextView) view.findViewById(R.id.textViewFragmentCashoutTabMoneyTotalPending);
		listView = (PullToRefreshListView) view.findViewById(R.id.listViewCashOutFragmentMoneyTabList);
		textViewNoData = (TextView) view.findViewById(R.id.listViewCashOutFragmentMoneyTabListNoData);

		appInstance = AppInstance.getInstance();
		// The first view in the process creates the shared model with empty lists, the placeholder
		// type and an empty balance, so the adapters below get non-null lists. Later code changes
		// these lists only by clear and add, then notifies the adapter built on them.
		if (appInstance.getCashOutMoneyModel() == null) {
			appInstance.setCashOutMoneyModel(new CashOutMoneyModel());
			appInstance.getCashOutMoneyModel().setCashOutRequests(new ArrayList<CashOutRequestModel>());
			appInstance.getCashOutMoneyModel().setTypeList(new ArrayList<CashOutTypesModel>());
			appInstance.getCashOutMoneyModel().getTypeList().add(defaultcashOutTypesModel);
			appInstance.getCashOutMoneyModel().setUserBalance(new MoneyModel());
		}
		adapter = new CashOutFragmentMoneyListAdapter(getActivity(), appInstance.getCashOutMoneyModel().getCashOutRequests());
		listView.setAdapter(adapter);

		spinnerAdapter = new MoneySpinnerTypeAdapter(getActivity().getApplicationContext(), getActivity(), android.R.layout.simple_spinner_item,
				android.R.id.text1, appInstance.getCashOutMoneyModel().getTypeList());
		spinnerFragmentCashoutTabMoneyTypes.setAdapter(spinnerAdapter);
		spinnerFragmentCashoutTabMoneyTypes.setOnItemSelectedListener(new TypeOnItemSelectedListener());

		// An empty request list is what triggers a fetch. Cached requests are shown without a
		// network call, and afterwards only the menu's refresh item fetches again. If the server
		// returns no requests, the list stays empty, so every new view fetches again.
		if (appInstance.getCashOutMoneyModel().getCashOutRequests().size() == 0) {
			refreshList();
		} else {
			// No fetch is running on this path, so the menu is shown at once. Pull-to-refresh is
			// turned off here and after every response.
			setMenuVisibility(true);
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			if (appInstance.getCashOutMoneyModel().getUserBalance() != null) {
				// Each balance label is set only when its value is non-null, using a $ prefix, two
				// decimals and the pattern ###,##0.00; a null value leaves the layout's text.
				if (appInstance.getCashOutMoneyModel().getUserBalance().getCurrentMoney() != null)
				textViewFragmentCashOutTabMoneyCurrentBalance.setText(
						Utility.numberFormatter("$", appInstance.getCashOutMoneyModel().getUserBalance().getCurrentMoney(), 2, "###,##0.00"));

				if (appInstance.getCashOutMoneyModel().getUserBalance().getCashOutMoney() != null) textViewFragmentCashOutTabMoneyTotalCashOut.setText(
						Utility.numberFormatter("$", appInstance.getCashOutMoneyModel().getUserBalance().getCashOutMoney(), 2, "###,##0.00"));

				if (appInstance.getCashOutMoneyModel().getUserBalance().getPendingMoney() != null) textViewFragmentCashoutTabMoneyTotalPending
						.setText(Utility.numberFormatter("$", appInstance.getCashOutMoneyModel().getUserBalance().getPendingMoney(), 2, "###,##0.00"));
			}
			textViewNoData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		buttonFragmentCashoutTabMoneySubmit.setOnClickListener(new CashoutOnClickListener());
		// Without this, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first removes any items already in the menu, so only this tab's menu is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_fragment_cashout_tab_money, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the refresh item is handled; the call still returns whatever the superclass
		// returns.
		switch (item.getItemId()) {
		case R.id.fragment_cashout_tab_money_refresh:
			refreshList();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// cancel(true) may interrupt the worker thread. A cancelled task runs onCancelled instead
		// of onPostExecute, so its view updates do not happen.
		if (moneySubmitAsyncTask != null && !moneySubmitAsyncTask.isCancelled()) moneySubmitAsyncTask.cancel(true);

		if (cashOutMoneyInfoAsyncTask != null && !cashOutMoneyInfoAsyncTask.isCancelled()) cashOutMoneyInfoAsyncTask.cancel(true);
		// A fetch stopped before its result leaves refreshList's blank entry; dropping it lets the
		// next view fetch again instead of showing the blank.
		if (cashOutMoneyInfoAsyncTask != null && cashOutMoneyInfoAsyncTask.getStatus() != AsyncTask.Status.FINISHED) appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Needs the view created (adapter, list and labels set) and an attached activity. It is called
	 * from onCreateView and from the refresh menu item.
	 */
	private void refreshList() {
		textViewNoData.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		appInstance = AppInstance.getInstance();
		// After this the list holds one blank request until the response replaces it or clears it,
		// or onDetach drops it when the fetch is stopped. The adapter is notified after the blank
		// entry is added, so the list view's count matches the list.
		appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
		appInstance.getCashOutMoneyModel().getCashOutRequests().add(new CashOutRequestModel());
		adapter.notifyDataSetChanged();

		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setRefreshing(false);
		// The token comes from the app's private preferences and is null if none has been saved;
		// it is sent as is.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
				Context.MODE_PRIVATE);
		CoreModel coreModel = new CoreModel();
		coreModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
		// Kept in a field so that onDetach can cancel it and check whether it finished.
		cashOutMoneyInfoAsyncTask = new CashOutMoneyInfoAsyncTask(getActivity());
		cashOutMoneyInfoAsyncTask.execute(coreModel);
	}

	/**
	 * Checks the type first, then the amount; the dialog field holds the last validation dialog
	 * shown.
	 */
	private class CashoutOnClickListener implements View.OnClickListener {

		InformativeDialog dialog;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.buttonFragmentCashoutTabMoneySubmit:
				// Position 0 is the placeholder, so with no type chosen the spinner's dropdown is
				// opened instead of submitting.
				if (spinnerAdapter.getSelectedPosition() != 0) {
					// The text is checked before it is parsed, because new BigDecimal throws
					// NumberFormatException on text it cannot read, such as an empty string.
					if (Utility.checkCashOutSubmit(editTextfragmentCashoutTabMoney.getText().toString())) {
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL),
								Context.MODE_PRIVATE);
						CashOutSubmitModel cashOutSubmitModel = new CashOutSubmitModel();
						cashOutSubmitModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
						cashOutSubmitModel.setAmount(new BigDecimal(editTextfragmentCashoutTabMoney.getText().toString()));
						// The earning type is always the money constant. The method id comes from
						// the chosen entry, which is never the placeholder on this path.
						cashOutSubmitModel.setEarnningTypeId(BusinessConstants.EARN_TYPE_ENUM_MONEY);
						cashOutSubmitModel.setCashMethodId(spinnerAdapter.getSelectedItem().getTypeId());
						moneySubmitAsyncTask = new MoneySubmitAsyncTask();
						moneySubmitAsyncTask.execute(cashOutSubmitModel);
						// The keyboard is hidden after the task has been started; the amount field
						// is cleared only when the response arrives.
						Utility.hideKeyBoard(editTextfragmentCashoutTabMoney, getActivity());
					} else {
						dialog = new InformativeDialog(MessageConstants.CAN_NOT_BE_EMPTY_OR_FLOAT_NUMBER_SUBMIT_TEXT);
						dialog.show(getFragmentManager(), "");
					}
				} else {
					spinnerFragmentCashoutTabMoneyTypes.performClick();
				}
				break;
			}
		}

	}

	/**
	 * Sends one cash-out request while a loading dialog is shown. The response has the same shape
	 * as the info fetch, but only its requests and balance are used; the type list is left
	 * unchanged.
	 */
	private class MoneySubmitAsyncTask extends AsyncTask<CashOutSubmitModel, Void, CashOutMoneyModel> {

		private DialogFragment dialog;

		@Override
		protected CashOutMoneyModel doInBackground(CashOutSubmitModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(getActivity());
			return networkOperations.submitCashOutMoney(params[0]);
		}

		@Override
		protected void onPreExecute() {
			// The same dialog field later holds an InformativeDialog, once onPostExecute has
			// dismissed the loading dialog.
			dialog = new LoadingDialog();
			dialog.show(getFragmentManager(), "");
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A submit cancelled at detach skips onPostExecute, so the loading dialog is dismissed
			// here while it is still added.
			if (dialog != null && dialog.isAdded()) dialog.dismiss();
		}

		@Override
		protected void onPostExecute(CashOutMoneyModel result) {
			super.onPostExecute(result);

			// The loading dialog is dismissed before the field can be reused for a result message.
			if (dialog != null) dialog.dismiss();
			textViewNoData.setVisibility(View.GONE);
			appInstance = AppInstance.getInstance();
			// There are three outcomes. Success replaces the requests and the balance. A
			// non-success message id shows that message and keeps the current list. A null result
			// or null id shows a server error and empties the list.
			if (result != null && result.getMessageId() != null) {
				if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
					appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
					for (CashOutRequestModel cashOutRequestModel : result.getCashOutRequests()) {
						appInstance.getCashOutMoneyModel().getCashOutRequests().add(cashOutRequestModel);
					}
					adapter.notifyDataSetChanged();
					// The balance object is replaced even when the response has none. The null
					// checks below then leave each label with its previous text.
					appInstance.getCashOutMoneyModel().setUserBalance(result.getUserBalance());
					if (appInstance.getCashOutMoneyModel().getUserBalance() != null) {
						if (appInstance.getCashOutMoneyModel().getUserBalance().getCurrentMoney() != null)
							textViewFragmentCashOutTabMoneyCurrentBalance.setText(Utility.numberFormatter("$",
									appInstance.getCashOutMoneyModel().getUserBalance().getCurrentMoney(), 2, "###,##0.00"));
						if (appInstance.getCashOutMoneyModel().getUserBalance().getCashOutMoney() != null)
							textViewFragmentCashOutTabMoneyTotalCashOut.setText(Utility.numberFormatter("$",
									appInstance.getCashOutMoneyModel().getUserBalance().getCashOutMoney(), 2, "###,##0.00"));
						if (appInstance.getCashOutMoneyModel().getUserBalance().getPendingMoney() != null)
							textViewFragmentCashoutTabMoneyTotalPending.setText(Utility.numberFormatter("$",
									appInstance.getCashOutMoneyModel().getUserBalance().getPendingMoney(), 2, "###,##0.00"));
					}
				} else {
					dialog = new InformativeDialog(result.getMessageId().intValue());
					dialog.show(getFragmentManager(), "");
				}
			} else {
				dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getFragmentManager(), "");
				appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
				adapter.notifyDataSetChanged();
			}
			// After any outcome, which view is visible depends on the request count. For example,
			// a server error empties the list, so the no-data text replaces the list.
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			if (appInstance.getCashOutMoneyModel().getCashOutRequests().size() > 0) {
				textViewNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				textViewNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// The amount field is cleared after every response, including failures, and the menu
			// is shown again.
			editTextfragmentCashoutTabMoney.setText("");
			setMenuVisibility(true);
		}

	}

	/**
	 * Loads the requests, the cash-out types and the balance for the stored token. While it runs
	 * the options menu is hidden, so the refresh item cannot be used.
	 */
	private class CashOutMoneyInfoAsyncTask extends AsyncTask<CoreModel, Void, CashOutMoneyModel> {

		private InformativeDialog dialog;
		private Activity activity;

		/**
		 * The activity is captured when the task is built and used on the worker thread in place
		 * of getActivity().
		 */
		public CashOutMoneyInfoAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setMenuVisibility(false);
		}

		@Override
		protected CashOutMoneyModel doInBackground(CoreModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(activity);
			return networkOperations.getCashOutMoney(params[0]);
		}

		@Override
		protected void onPostExecute(CashOutMoneyModel result) {
			super.onPostExecute(result);
			// The menu is restored before the guard, but the views change only while the fragment
			// is still added and the shared model exists.
			setMenuVisibility(true);
			if (!isCancelled() && isAdded() && appInstance.getCashOutMoneyModel() != null) {
				textViewNoData.setVisibility(View.GONE);
				appInstance = AppInstance.getInstance();
				if (result != null && result.getMessageId() != null) {
					if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
						appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
						for (CashOutRequestModel cashOutRequestModel : result.getCashOutRequests()) {
							appInstance.getCashOutMoneyModel().getCashOutRequests().add(cashOutRequestModel);
						}
						adapter.notifyDataSetChanged();
						// The type list is rebuilt with the placeholder first, then the server's
						// types, and the selection goes back to 0. For example, two types from the
						// server give a list of three entries, where only positions 1 and 2 can be
						// submitted.
						appInstance.getCashOutMoneyModel().getTypeList().clear();
						appInstance.getCashOutMoneyModel().getTypeList().add(defaultcashOutTypesModel);
						for (CashOutTypesModel cashOutTypesModel : result.getTypeList()) {
							appInstance.getCashOutMoneyModel().getTypeList().add(cashOutTypesModel);
						}
						spinnerAdapter.notifyDataSetChanged();
						spinnerFragmentCashoutTabMoneyTypes.setSelection(0);
						appInstance.getCashOutMoneyModel().setUserBalance(result.getUserBalance());
						if (appInstance.getCashOutMoneyModel().getUserBalance() != null) {
							if (appInstance.getCashOutMoneyModel().getUserBalance().getCurrentMoney() != null)
								textViewFragmentCashOutTabMoneyCurrentBalance.setText(Utility.numberFormatter("$",
										appInstance.getCashOutMoneyModel().getUserBalance().getCurrentMoney(), 2, "###,##0.00"));
							if (appInstance.getCashOutMoneyModel().getUserBalance().getCashOutMoney() != null)
								textViewFragmentCashOutTabMoneyTotalCashOut.setText(Utility.numberFormatter("$",
										appInstance.getCashOutMoneyModel().getUserBalance().getCashOutMoney(), 2, "###,##0.00"));
							if (appInstance.getCashOutMoneyModel().getUserBalance().getPendingMoney() != null)
								textViewFragmentCashoutTabMoneyTotalPending.setText(Utility.numberFormatter("$",
										appInstance.getCashOutMoneyModel().getUserBalance().getPendingMoney(), 2, "###,##0.00"));
						}
					} else {
						// Unlike a failed submit, a failed fetch also empties the request list, so
						// the no-data text is shown.
						dialog = new InformativeDialog(result.getMessageId().intValue());
						dialog.show(getFragmentManager(), "");
						appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
					dialog.show(getFragmentManager(), "");
					appInstance.getCashOutMoneyModel().getCashOutRequests().clear();
					adapter.notifyDataSetChanged();
				}
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
				if (appInstance.getCashOutMoneyModel().getCashOutRequests().size() > 0) {
					textViewNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					textViewNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Copies every spinner selection into the adapter, including position 0, which the click
	 * handler treats as no type chosen. When nothing is selected, the last position is kept.
	 */
	private class TypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			spinnerAdapter.setSelectedPosition(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

}
