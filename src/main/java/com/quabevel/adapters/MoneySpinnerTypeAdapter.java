/*
 * Backs a spinner of cash-out types from a caller-supplied list. When closed, the spinner shows
 * each entry's type name in its own row layout, and when open it uses the platform's single-line
 * row. The adapter also keeps its own selected index, which callers set and read apart from the
 * spinner's position. getSelectedItem looks that index up in the same list that getItem and
 * getCount read.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quabevel.models.CashOutTypesModel;
import com.brimetix.manadsclient.R;

import java.util.List;

public class MoneySpinnerTypeAdapter extends ArrayAdapter<CashOutTypesModel> {
    private Activity activity;
    private List<CashOutTypesModel> cashOutTypesModels;
    /**
     * Starts at 0, so getSelectedItem returns the first entry until setSelectedPosition is called;
     * with an empty list that lookup throws IndexOutOfBoundsException.
     */
    private int selectedPosition = 0;
    public MoneySpinnerTypeAdapter(Context context, Activity activity, int resource,
                               int textViewResourceId, List<CashOutTypesModel> cashOutTypesModels) {
        super(context, resource, textViewResourceId, cashOutTypesModels);
        this.activity = activity;
        this.cashOutTypesModels = cashOutTypesModels;
    }

    @Override
    public CashOutTypesModel getItem(int position) {
        return cashOutTypesModels.get(position);
    }

    public CashOutTypesModel getSelectedItem() {
        return cashOutTypesModels.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return cashOutTypesModels.size();
    }

    // Closed state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not consulted, so every call inflates a new row; passing false leaves
        // attaching the row to the spinner's parent.
        View row = activity.getLayoutInflater().inflate(
                R.layout.cash_out_spinner_item, parent, false);
        TextView textViewTypeName = (TextView) row.findViewById(R.id.textViewCashOutSpinnerItem);
        textViewTypeName.setText(getItem(position).getTypeName());
        return row;
    }

    // Rows of the open dropdown
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = activity.getLayoutInflater().inflate(
                android.R.layout.simple_list_item_1, parent, false);
        TextView textViewTypeName = (TextView) row.findViewById(android.R.id.text1);
        textViewTypeName.setText(getItem(position).getTypeName());
        return row;
    }

    /**
     * No range check happens here; the index is only tested when getSelectedItem calls List.get,
     * which throws for any value outside 0 to size-1.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
