/*
 * Shows a card's number, money balances and point balances. When the view is created, or when the
 * refresh menu item is picked, it first fills the views from values cached in the _SP_QUABEVEL
 * preferences. It then starts an AsyncTask that fetches fresh card data over the network using the
 * stored token. On success the task writes each returned value to its view and to the cache. On
 * failure it shows an error dialog instead. A loading dialog covers the fetch, and the options
 * menu is enabled only once a fetch finishes, because detach turns it off.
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
import android.widget.TextView;

import com.quabevel.constants.MessageConstants;
import com.quabevel.models.CoreModel;
import com.quabevel.models.MoneyModel;
import com.quabevel.models.PointModel;
import com.quabevel.models.VirtualCardModel;
import com.quabevel.operations.NetworkOperations;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

public class QuabevelCardFragment extends Fragment {

	private TextView textViewCardFragmentMoneyBalance;
	private TextView textViewCardFragmentCalladsPendingMoney;
	private TextView textViewCardFragmentCalladsPendingPoints;
	private TextView textViewCardFragmentCalladsTotalMoney;
	private TextView textViewCardFragmentCalladsTotalPoints;
	private TextView textViewCardFragmentExplorerPendingMoney;
	private TextView textViewCardFragmentExplorerPendingPoints;
	private TextView textViewCardFragmentExplorerTotalMoney;
	private TextView textViewCardFragmentExplorerTotalPoints;
	private TextView textViewCardFragmentCardPointBalance;
	/**
	 * Holds the task from the latest refresh; destroy and detach cancel this one.
	 */
	private QuabevelCardAsyncTask quabevelCardAsyncTask;
	private TextView textViewFragmentQuabevelCardNumberValue;

	/**
	 * Left empty with no arguments, because the framework re-creates fragments through a public
	 * no-argument constructor.
	 */
	public QuabevelCardFragment() {

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen under its _SN_QUABEVEL_CARD_FRAGMENT name each time the fragment
		// starts.
		Utility.sendGoogleAnalytics(getResources().getString(R.string._SN_QUABEVEL_CARD_FRAGMENT), getActivity());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null root the view is not attached here; the framework attaches the returned view
		// to the container.
		View view = inflater.inflate(R.layout.fragment_quabevel_card, null);
		textViewCardFragmentMoneyBalance = (TextView) view.findViewById(R.id.textViewCardFragmentMoneyBalance);
		textViewCardFragmentCardPointBalance = (TextView) view.findViewById(R.id.textViewCardFragmentCardPointBalance);
		textViewFragmentQuabevelCardNumberValue = (TextView) view.findViewById(R.id.textViewFragmentQuabevelCardNumberValue);

		textViewCardFragmentCalladsPendingMoney = (TextView) view.findViewById(R.id.textViewCardFragmentCalladsPendingMoney);
		textViewCardFragmentCalladsTotalMoney = (TextView) view.findViewById(R.id.textViewCardFragmentCalladsTotalMoney);
		textViewCardFragmentCalladsPendingPoints = (TextView) view.findViewById(R.id.textViewCardFragmentCalladsPendingPoints);
		textViewCardFragmentCalladsTotalPoints = (TextView) view.findViewById(R.id.textViewCardFragmentCalladsTotalPoints);

		textViewCardFragmentExplorerPendingMoney = (TextView) view.findViewById(R.id.textViewCardFragmentExplorerPendingMoney);
		textViewCardFragmentExplorerTotalMoney = (TextView) view.findViewById(R.id.textViewCardFragmentExplorerTotalMoney);
		textViewCardFragmentExplorerPendingPoints = (TextView) view.findViewById(R.id.textViewCardFragmentExplorerPendingPoints);
		textViewCardFragmentExplorerTotalPoints = (TextView) view.findViewById(R.id.textViewCardFragmentExplorerTotalPoints);

		// Every view field is bound before this call, since updateControls and onPostExecute write
		// to them; getActivity must already be non-null.
		refreshQuabevelCardData();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added earlier by the activity or other fragments, so only this fragment's
		// menu is shown.
		menu.clear();
		inflater.inflate(R.menu.fragment_quabevel_card, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Refresh redraws from the cache and starts a new network load; the item is still passed
		// to super.
		if (item.getItemId() == R.id.fragment_quabevel_card_refresh) {
			refreshQuabevelCardData();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling with interrupt makes the task run onCancelled instead of onPostExecute, which
		// dismisses the loading dialog.
		if (quabevelCardAsyncTask != null) {
			if (!quabevelCardAsyncTask.isCancelled())
				quabevelCardAsyncTask.cancel(true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Hides the menu until the next load reaches onPostExecute, the only place shown that
		// turns it back on.
		setHasOptionsMenu(false);
		// Detach also cancels, in case destroy has not run yet; the isCancelled check avoids
		// cancelling twice.
		if (quabevelCardAsyncTask != null) {
			if (!quabevelCardAsyncTask.isCancelled())
				quabevelCardAsyncTask.cancel(true);
		}
	}
	
	
	
	private void refreshQuabevelCardData() {
		// A missing token gives null, which is still sent in the CoreModel to the network call.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getResources().getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		CoreModel currentCoreModel = new CoreModel();
		currentCoreModel.setToken(sharedPreferences.getString(getResources().getString(R.string._SP_TOKEN), null));
		// Cached values go on screen before the fetch starts, so the views are not blank while the
		// loading dialog is up.
		updateControls();
		quabevelCardAsyncTask = new QuabevelCardAsyncTask(getActivity());
		quabevelCardAsyncTask.execute(currentCoreModel);
	}

	/**
	 * Reads each cached value from the _SP_QUABEVEL preferences. A key that was never saved is null
	 * and leaves its view unchanged.
	 */
	private void updateControls() {
		SharedPreferences sharedPreferences = getActivity().
				getSharedPreferences(getResources().
						getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
		
		String cardQuabevelNumber = sharedPreferences.getString(getResources().getString(R.string._SP_CARD_NUMBER), null);
		if(cardQuabevelNumber!=null){
			textViewFragmentQuabevelCardNumberValue.setText(cardQuabevelNumber);
		}
		
		String cardTotalMoney = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_BALANCE)
						, null);
		if(cardTotalMoney!=null){
			// The balance is cached as the raw server value, so it is formatted here with a dollar
			// sign and two decimals. Most other money fields were cached already formatted by
			// onPostExecute, so they are shown as stored.
			textViewCardFragmentMoneyBalance.setText
			(Utility.numberFormatter("$", cardTotalMoney, 2, "###,##0.00"));
		}
		
		String cardAdsPendingMoney = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_CALL_ADS_PENDING_MONEY)
						, null);
		if(cardAdsPendingMoney!=null){
			textViewCardFragmentCalladsPendingMoney.setText(cardAdsPendingMoney);
		}
		
		String cardExpPendingMoney = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_EXP_PENDING_MONEY)
						, null);
		if(cardExpPendingMoney!=null){
			textViewCardFragmentExplorerPendingMoney.setText(cardExpPendingMoney);
		}
		
		String cardPointBalance = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_POINTS)
						, null);
		if(cardPointBalance!=null)	{		
			// Points are also cached raw, and are formatted here with no prefix and no decimals.
			textViewCardFragmentCardPointBalance.setText
			(Utility.numberFormatter("", cardPointBalance, 0, "###,###"));
		}
		
		String cardCallPendingPoint = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_CALL_ADS_PENDING_POINTS)
						, null);
		if(cardCallPendingPoint!=null){
			textViewCardFragmentCalladsPendingPoints.setText(cardCallPendingPoint);
		}
		
		String cardExpPendingPoint = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_EXP_PENDING_POINTS)
						, null);
		if(cardExpPendingPoint!=null){
			textViewCardFragmentExplorerPendingPoints.setText(cardExpPendingPoint);
		}
		
		String cardCallTotalMoney = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_CALL_TOTAL_MONEY)
						, null);
		if(cardCallTotalMoney!=null){
			textViewCardFragmentCalladsTotalMoney.setText(cardCallTotalMoney);
		}
		
		String cardExpTotalMoney = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_EXP_TOTAL_MONEY)
						, null);
		if(cardExpTotalMoney!=null){
			textViewCardFragmentExplorerTotalMoney.setText(cardExpTotalMoney);
		}
		
		String cardCallTotalPoint = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_CALL_TOTAL_POINT)
						, null);
		if(cardCallTotalPoint!=null){
			textViewCardFragmentCalladsTotalPoints.setText(cardCallTotalPoint);
		}
		
		String cardExpTotalPoint = sharedPreferences.
				getString(getResources().
						getString(R.string._SP_CARD_EXP_TOTAL_POINT)
						, null);
		if(cardExpTotalPoint!=null){
			textViewCardFragmentExplorerTotalPoints.setText(cardExpTotalPoint);
		}
	}

	/**
	 * Fetches the card on a background thread and applies the result on the UI thread. It returns
	 * a VirtualCardModel, which may be null.
	 */
	private class QuabevelCardAsyncTask extends
			AsyncTask<CoreModel, Void, VirtualCardModel> {

		/**
		 * The activity is captured when the task is built, and is used for both the network call
		 * and the preference writes.
		 */
		Activity activity;
		/**
		 * First holds the loading dialog; on an error it is replaced by the informative dialog.
		 */
		DialogFragment dialog;

		public QuabevelCardAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new task always starts with no dialog, so every load shows a loading dialog.
			if (dialog == null) {
				dialog = new LoadingDialog();
				dialog.show(getFragmentManager(), "");
			}
		}

		@Override
		protected VirtualCardModel doInBackground(CoreModel... params) {
			NetworkOperations networkOperations = new NetworkOperations(
					activity);
			// Only the first CoreModel is used; its token is what the network call receives.
			return networkOperations.getManandsCard(params[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A load cancelled at destroy or detach skips onPostExecute, so the loading dialog is
			// dismissed here while it is still added.
			if (dialog != null && dialog.isAdded()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(VirtualCardModel result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed before any values are applied or an error dialog is
			// shown.
			if (dialog != null) {
				dialog.dismiss();
			}
			// A null result or a null message id counts as a server error. Any other id that is
			// not SUCCESSFUL is shown as its own message.
			if (result != null && result.getMessageId() != null) {
				if (result.getMessageId().intValue() == MessageConstants.SUCCESSFUL) {
					// saving all infromation in shared preference
					SharedPreferences sharedPreferences = 
							activity.
							getSharedPreferences(
									getResources().
									getString(R.string._SP_QUABEVEL), Context.MODE_PRIVATE);
					// All writes share one editor and are saved together at the commit. A field
					// the response leaves null keeps both its old view text and its old cached
					// value.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (result.getMoneyModelObject() != null) {
						MoneyModel moneyModel = result.getMoneyModelObject();
						
						if(moneyModel.getCurrentMoney()!=null){
							String temp = Utility.
									numberFormatter
									("$", moneyModel.getCurrentMoney(), 2, "###,##0.00");
							textViewCardFragmentMoneyBalance.
							setText(temp);
							// Unlike the other money fields, the balance is cached as its raw
							// string, which updateControls formats when it reads it.
							editor.putString
							(getResources().getString(R.string._SP_BALANCE),
							moneyModel.getCurrentMoney().toString());	
						}
						
						if(moneyModel.getCallAdsMoney()!=null){
							String temp = 
									Utility.numberFormatter
									("$", moneyModel.getCallAdsMoney(), 2, "###,##0.00");
							textViewCardFragmentCalladsTotalMoney.
								setText
									(temp);
							editor.putString(getResources().getString(R.string._SP_CARD_CALL_TOTAL_MONEY),temp);
						}
						
						// Both pending money amounts use three decimals ("###,##0.000"), while the
						// totals use two.
						if(moneyModel.getFriendMoney()!=null){
							String temp = 
									Utility.numberFormatter
									("$", moneyModel.getFriendMoney().toString(), 3, "###,##0.000");
							textViewCardFragmentCalladsPendingMoney.
							setText
								(temp);
							editor.putString(getResources().getString(R.string._SP_CARD_CALL_ADS_PENDING_MONEY),temp);
						}
						
						if(moneyModel.getExplorerMoney()!=null){
							String temp = 
									Utility.numberFormatter
									("$", moneyModel.getExplorerMoney(), 2, "###,##0.00");
							textViewCardFragmentExplorerTotalMoney.
							setText
								(temp);
							editor.putString(getResources().getString(R.string._SP_CARD_EXP_TOTAL_MONEY),temp);
						}
						
						if(moneyModel.getExplorerFriendMoney()!=null){
							String temp = 
									Utility.numberFormatter
									("$", moneyModel.getExplorerFriendMoney().toString(), 3, "###,##0.000");
							textViewCardFragmentExplorerPendingMoney.
							setText
								(temp);
							
							editor.putString(getResources().getString(R.string._SP_CARD_EXP_PENDING_MONEY),temp);
						}
					}
					if (result.getPointModelObject() != null) {
						PointModel pointModel = result.getPointModelObject();
						
						if(pointModel.getCurrentPoint() != null){
							textViewCardFragmentCardPointBalance.
							setText
							(Utility.numberFormatter
									("", Integer.toString
											(pointModel.
													getCurrentPoint()), 0, "###,###"));
							// The point balance is cached as a plain integer string, to match the
							// formatting done in updateControls.
							editor.putString(getResources().getString(R.string._SP_POINTS),Integer.toString(pointModel.getCurrentPoint()));
						}
						
						// This check sits inside the point-model block, so the card number is
						// updated only when point data is also present. It is cached in its
						// formatted form.
						if(result.getCardNumber()!=null){
							String temp = Utility.numberFormatter
									("", result.getCardNumber() , 0, "###,###.00");
							textViewFragmentQuabevelCardNumberValue.
								setText
									(temp);
							editor.putString(getResources().
									getString(R.string._SP_CARD_NUMBER),temp);
						}
						
						// Total points are shown and cached as plain integers, without grouping
						// separators.
						if(pointModel.getCallAdsPoint()!=null){
							String temp = Integer.toString(pointModel.
									getCallAdsPoint());
							textViewCardFragmentCalladsTotalPoints.
							setText
							(temp);
							editor.putString(getResources().getString(R.string._SP_CARD_CALL_TOTAL_POINT),temp);
						}
						
						if(pointModel.getFriendPoint()!=null){
							// Pending points get a unit label appended. For example, a friend
							// point of 5 becomes "5", then a space, then the
							// text_view_card_points_text string, and that whole string is cached.
							String temp = pointModel.getFriendPoint().toString() + " " +getResources()
									.
									getString(R.string.text_view_card_points_text);
							textViewCardFragmentCalladsPendingPoints.
							setText(temp);
							
							editor.putString(getResources().getString(R.string._SP_CARD_CALL_ADS_PENDING_POINTS),temp);
						}
						
						if(pointModel.getExplorerPoint() != null){
							String temp = Integer.toString(pointModel.
									getExplorerPoint()); 
							textViewCardFragmentExplorerTotalPoints.
							setText
							(temp);
							
							editor.putString(getResources().getString(R.string._SP_CARD_EXP_TOTAL_POINT),temp);
						}
						
						if(pointModel.getExplorerFriendPoint()!=null){
							String temp = 
									pointModel.getExplorerFriendPoint().toString()
									+" "+getResources()
									.
									getString(R.string.text_view_card_points_text);
							textViewCardFragmentExplorerPendingPoints.
							setText
								(temp);
							editor.putString(getResources().getString(R.string._SP_CARD_EXP_PENDING_POINTS),temp);
						}
					}
					// commit writes the preferences synchronously on the UI thread before the menu
					// is re-enabled.
					editor.commit();
					
				} else {
					// Reassigning dialog means a later onCancelled would check this informative
					// dialog rather than the loading one.
					dialog = new InformativeDialog(result.getMessageId()
							.intValue());
					dialog.show(getFragmentManager(), "");
				}
			} else {
				dialog = new InformativeDialog(MessageConstants.SERVER_ERROR_1);
				dialog.show(getFragmentManager(), "");
			}
			// Reached on success and on both error paths, so the refresh item comes back after
			// every completed load. A cancelled load never reaches this line.
			setHasOptionsMenu(true);
		}

	}

}
