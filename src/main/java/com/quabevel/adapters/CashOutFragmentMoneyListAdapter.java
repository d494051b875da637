/*
 * Binds a list of cash-out requests to rows of list_item_cashout_money, one request per row, with
 * the amount shown as currency. A row whose cash-out type is null is set to GONE. Every other row
 * shows date, amount, type, operation value and a status name tinted by status id. Rows are
 * recycled through a ViewHolder stored as each view's tag, and the holder and model fields are
 * overwritten on every getView call, so they only describe the row bound most recently.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.CashOutRequestModel;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;

import java.util.List;

public class CashOutFragmentMoneyListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Read by index on every call; the adapter keeps the caller's list reference, so edits to that
	 * list appear after notifyDataSetChanged.
	 */
	private List<CashOutRequestModel> models;
	private CashOutRequestModel model;
	private ViewHolder holder;

	/**
	 * Caches the five TextViews of one row so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		public TextView date, trafic, traficText,status, statusText;

	}

	public CashOutFragmentMoneyListAdapter(Activity activity,
			List<CashOutRequestModel> models) {
		this.models = models;
		this.activity = activity;
	}

	public int getCount() {
		return models.size();
	}

	public CashOutRequestModel getItem(int index) {
		return models.get(index);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A row is inflated and its views looked up only when the list offers no recycled view;
		// otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.list_item_cashout_money, parent, false);

			holder = new ViewHolder();

			holder.date = (TextView) view
					.findViewById(R.id.textViewFragmentCashoutTabMoneyDate);
			holder.trafic = (TextView) view
					.findViewById(R.id.textViewFragmentCashoutTabMoneyTrafic);
			holder.traficText = (TextView) view
					.findViewById(R.id.textViewFragmentCashoutTabMoneyTraficText);
			holder.statusText = (TextView) view
					.findViewById(R.id.textViewFragmentCashoutTabMoneyStatusText);
			holder.status = (TextView) view
					.findViewById(R.id.textViewFragmentCashoutTabMoneyStatus);
			

			
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		model = getItem(position);

		// rows without a cash out type are hidden
		if (model.getCashOutType() != null) {
			// Reset to VISIBLE because a recycled view may have been hidden by an earlier row that
			// had no cash-out type.
			view.setVisibility(View.VISIBLE);
			if (model.getOperationDate() != null) {
				holder.date
						.setText(model.getOperationDate());
			} else {
				// Empty text clears whatever this recycled view last showed, and the same holds
				// for the other empty-string branches.
				holder.date.setText("");
			}

			// Amount is shown with a "$" sign, two decimals and the "###,##0.00" pattern through
			// Utility.numberFormatter.
			if (model.getAmount() != null) {
				holder.trafic
						.setText(Utility.numberFormatter("$",
								model.getAmount(), 2, "###,##0.00"));
			} else {
				holder.trafic.setText("");
			}

			if (model.getCashOutType() != null) {
				holder.traficText
						.setText(model.getCashOutType());
			}

			if (model.getOperationValue() != null) {
				holder.status
						.setText(model.getOperationValue());
			} else {
				holder.status.setText("");
			}

		

			if (model.getStatusName() != null) {
				holder.statusText.setText(model.getStatusName());
				// A color is set on every branch, including default, so a recycled row never keeps
				// the green or red of a previous status; unknown ids fall back to black, like
				// pending.
				switch (model.getStatusId()) {

				case BusinessConstants.CASH_OUT_PENDING:
					holder.statusText.setTextColor(activity
							.getResources().getColor(
									R.color.text_color_cashout_fragment_black));
					break;
				case BusinessConstants.CASH_OUT_ACCEPT:
					holder.statusText.setTextColor(activity
							.getResources().getColor(
									R.color.text_color_cashout_fragment_green));
					break;
				case BusinessConstants.CASH_OUT_REJECT:
					holder.statusText.setTextColor(activity
							.getResources().getColor(
									R.color.text_color_cashout_fragment_red));
					break;

				default:
					holder.statusText.setTextColor(activity
							.getResources().getColor(
									R.color.text_color_cashout_fragment_black));
					break;

				}
			} else {
				// Only the text is cleared here, so the color stays whatever the last status bound
				// to this view set.
				holder.statusText.setText("");
			}
		}else{
			// Hidden rows still count in getCount and keep their old text, since nothing is
			// rebound for them.
			view.setVisibility(View.GONE);
		}

		return view;
	}

}
