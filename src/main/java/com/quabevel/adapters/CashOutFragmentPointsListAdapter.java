/*
 * Binds cash-out requests to rows of list_item_cashout_points for a points list, showing the
 * amount as a whole number without a currency sign. Rows with a null cash-out type are set to
 * GONE. The others show date, type, amount, operation value and a status name colored by status
 * id. Row views are recycled through a ViewHolder kept in each view's tag, and the shared holder
 * and model fields reflect only the latest getView call.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.CashOutRequestModel;
import com.brimetix.manadsclient.R;

import java.util.List;

public class CashOutFragmentPointsListAdapter extends BaseAdapter {

	private Activity activity;
	private List<CashOutRequestModel> models;
	private CashOutRequestModel model;
	private ViewHolder holder;
	
	private class ViewHolder{
		public TextView date, trafic, traficText, status, statusText;
	}

	public CashOutFragmentPointsListAdapter(Activity activity,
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
		// The position doubles as the id, so ids hold only while the order of the list does not
		// change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Inflation and view lookup happen only for a fresh row; a recycled view brings its holder
		// back through getTag.
		if (convertView == null) {
			view = activity.getLayoutInflater().inflate(
					R.layout.list_item_cashout_points, parent, false);

			holder = new ViewHolder();

			holder.date = (TextView) view
					.findViewById(R.id.textViewCashoutFragmentTabPointsDate);
			holder.trafic = (TextView) view
					.findViewById(R.id.textViewCashoutFragmentTabPointsTrafic);
			holder.traficText = (TextView) view
					.findViewById(R.id.textViewCashoutFragmentTabPointsTraficText);
			holder.statusText = (TextView) view
					.findViewById(R.id.textViewCashoutFragmentTabPointsStatusText);
			holder.status = (TextView) view
					.findViewById(R.id.textViewCashoutFragmentTabPointsStatus);
			
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		model = getItem(position);

		// rows without a cash out type are hidden
		if (model.getCashOutType() != null) {
			// Needed because a recycled view may have been set to GONE by an earlier row without a
			// cash-out type.
			view.setVisibility(View.VISIBLE);
			if (model.getOperationDate() != null) {
				holder.date
						.setText(model.getOperationDate());
			} else {
				holder.date.setText("");
			}

			if (model.getAmount() != null) {
			// The amount goes into the status view, and toBigInteger drops the fraction, e.g.
			// 1250.75 is shown as 1250.
			holder.status.setText(String.valueOf(model.getAmount().toBigInteger()));					
			} else {
				holder.status.setText("");
			}

			if (model.getCashOutType() != null) {
				holder.traficText.setText(model.getCashOutType());
			}

			if (model.getOperationValue() != null) {
				// The operation value, not the amount, fills the trafic view in this layout.
				holder.trafic.setText(model.getOperationValue());
			} else {
				holder.trafic.setText("");
			}

			
			if (model.getStatusName() != null) {
				holder.statusText.setText(model.getStatusName());
				// Every branch sets a color, so a recycled row cannot keep the green or red of an
				// earlier status; unknown ids show black, like pending.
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
				// Only the text is cleared, so the text color left from the previous binding
				// remains.
				holder.statusText.setText("");
			}
		}else{
			// The row still counts in getCount; it is only hidden, and its old text is left in
			// place.
			view.setVisibility(View.GONE);
		}

		return view;
	}

}
