/*
 * Binds a list of activity entries to rows of a list view, showing one of three icon-and-text
 * layouts chosen by each entry's activity status. The adapter keeps the caller's list itself, so
 * getCount and getItem read its current contents. getView inflates a row only when no recycled
 * view is passed in, caches the row's three child views in a holder stored as the view's tag, and
 * then fills them from the entry at that position. Entries whose status is null or not handled
 * still count as rows, but those rows are set to GONE.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevel.constants.BusinessConstants;
import com.quabevel.models.ActivityCashBackModel;
import com.quabevel.models.ActivityCashOutModel;
import com.quabevel.models.ActivityFriendModel;
import com.quabevel.models.ActivityModel;
import com.brimetix.manadsclient.R;

import java.util.ArrayList;

public class UserActivityBaseAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<ActivityModel> models;
	private Resources res;
    /**
     * These are fields, not locals, so each getView call overwrites them. Outside getView they
     * hold only the last row bound and say nothing about any other row.
     */
    private ViewHolder viewHolder;
    private ActivityModel model;
	
    public UserActivityBaseAdapter(Activity activity,ArrayList<ActivityModel> models) {
            this.activity = activity;
            // The list is stored as given, not copied. Adding or removing entries changes getCount
            // and getItem at once, and the list view still needs notifyDataSetChanged to redraw.
            this.models = models;
            res = activity.getResources();
    }
    
    @Override
    public int getCount()
    {
            return models.size();
    }
    
    @Override
    public ActivityModel getItem(int position)
    {
            return models.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
    	// The position doubles as the id, so ids are not stable: after an insert or a removal, the
    	// same entry reports a different id.
    	return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        View view = convertView;
        if (convertView == null)
        {
            // attachToRoot is false because the list view adds the returned row itself. The parent
            // is passed only so the layout's own parameters are applied.
            view = activity.getLayoutInflater().inflate(R.layout.list_item_user_activity, viewGroup, false);
            // set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.activityBody = (TextView) view.findViewById(R.id.textViewUserProfileActivityBody);
            viewHolder.activityTime = (TextView) view.findViewById(R.id.textViewUserProfileActivityTime);
            viewHolder.activityIcon = (ImageView) view.findViewById(R.id.imageViewUserProfileListViewProfileImage);
            
            // store the holder with the view.
        	view.setTag(viewHolder);
        }
        else
        {
               // we've just avoided calling findViewById() on resource every time
               // just use the viewHolder
                viewHolder = (ViewHolder) view.getTag();
        }
        
        model = getItem(position);
        // The null check has to come before the switch, because switching on a null boxed status
        // throws a NullPointerException when it is unboxed.
        if( model.getActivityStatus() != null )
        {
        	// A recycled view may have been hidden for an earlier entry, so its visibility is
        	// reset before the view is filled.
        	view.setVisibility(View.VISIBLE);
        	
        	switch(model.getActivityStatus()) 
        	{
        		case BusinessConstants.USER_ACTIVITY_CASHBACK:

        			Drawable cashBackDrawable = activity.getResources().getDrawable(R.drawable.profile_activity_cashback_icon);
        			viewHolder.activityIcon.setImageDrawable(cashBackDrawable);
        			
        			ActivityCashBackModel activityCashBackModel = model.getActivityCashBackModelObj();
        			// The string resource is a template with two arguments, name then amount, and
        			// Html.fromHtml renders any markup it contains.
        			String dataTypeFirst = String.format(res.getString(R.string.text_view_user_profile_activity_data_type_first), activityCashBackModel.getName(), activityCashBackModel.getAmount());

			        viewHolder.activityBody.setText(Html.fromHtml(dataTypeFirst));
			        viewHolder.activityTime.setText(activityCashBackModel.getOperationDateStr());   
        			
        			break;
        		case BusinessConstants.USER_ACTIVITY_FRIEND:
        			Drawable friendDrawable = activity.getResources().getDrawable(R.drawable.profile_activity_friend_icon);
        			viewHolder.activityIcon.setImageDrawable(friendDrawable);
        			ActivityFriendModel activityFriendModel = model.getActivityFriendModelObj();
        			// With user name u, first name f and last name l, the two arguments are "@u"
        			// and "f l". A null part shows up as the text "null".
        			String dataTypeSecond = String.format(res.getString(R.string.text_view_user_profile_activity_data_type_second), "@" + activityFriendModel.getUserName(),activityFriendModel.getFirstName() + " " + activityFriendModel.getLastName());
			        viewHolder.activityBody.setText(Html.fromHtml(dataTypeSecond));
			        viewHolder.activityTime.setText(activityFriendModel.getOperationDateStr());
			        break;
        		case BusinessConstants.USER_ACTIVITY_CASHOUT:
        			Drawable cashOutDrawable = activity.getResources().getDrawable(R.drawable.profile_activity_cashout_icon);
        			viewHolder.activityIcon.setImageDrawable(cashOutDrawable);
        			ActivityCashOutModel activityCashOutModel = model.getActivityCashOutModelObj();
        			// The template's placeholders take three arguments in this order: operation
        			// type, cost, amount.
        			String dataTypeThird = String.format(res.getString(R.string.text_view_user_profile_activity_data_type_third), activityCashOutModel.getOperationType(),activityCashOutModel.getCost(), activityCashOutModel.getAmount());
			        viewHolder.activityBody.setText(Html.fromHtml(dataTypeThird));
        			viewHolder.activityTime.setText(activityCashOutModel.getOperationDateStr());
        			break;
        		default:
        			// No text or icon exists for other statuses, so their rows are hidden too.
        			view.setVisibility(View.GONE);
        			break;
        	}    	
        }
        else
        {
        	view.setVisibility(View.GONE);
        }
	    return view;
    }
    
    /**
     * Holds the three child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder
    {
            // declare the views we need to assign
            public TextView activityBody;
            public TextView activityTime;
            public ImageView activityIcon;
    }	
}
