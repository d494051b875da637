/*
 * Feeds a news list in which each row shows up to two news items side by side, taken from the left
 * and right parts of one NewsFeedFragmentModel. getView inflates a fresh row, fills each present
 * side with counter, title, site and an image loaded by Picasso, and hides an absent side. The
 * first time an item's image is requested, an impression action is merged into the DataSource, and
 * loadedNews stops repeats for this adapter's lifetime. Tapping a side stores that item in the
 * AppInstance singleton and starts NewsFeedAction.
 */
package com.quabevel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevel.activities.NewsFeedAction;
import com.quabevel.constants.BusinessConstants;
import com.quabevel.constants.TagConstants;
import com.quabevel.db.DBException;
import com.quabevel.db.DataSource;
import com.quabevel.models.ActionInfoModel;
import com.quabevel.models.NewsFeedFragmentModel;
import com.quabevel.models.NewsFeedModel;
import com.quabevel.operations.AppInstance;
import com.quabevel.operations.Utility;
import com.brimetix.manadsclient.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragmentListAdapter extends BaseAdapter {

	/**
	 * These view fields are overwritten by every getView call, so after a call they point at the
	 * views of the row just built; they hold no per-row state.
	 */
	private RelativeLayout complexViewFragmentNewsFeedMainLeft;
	private ImageView imageViewFragmentNewsFeedPhotoLeft;
	private TextView textViewFragmentNewsFeedCounterLeft;
	private TextView textViewFragmentNewsFeedSiteLeft;
	private TextView textViewFragmentNewsFeedDetailsLeft;

	private RelativeLayout complexViewFragmentNewsFeedMainRight;
	private ImageView imageViewFragmentNewsFeedPhotoRight;
	private TextView textViewFragmentNewsFeedCounterRight;
	private TextView textViewFragmentNewsFeedSiteRight;
	private TextView textViewFragmentNewsFeedDetailsRight;

	private Activity activity;
	private List<NewsFeedFragmentModel> models;
	/**
	 * Ids of news items whose impression this adapter has already recorded; each new adapter
	 * starts empty, so the same item can be recorded again once another adapter is created.
	 */
	private ArrayList<Integer> loadedNews;

	public NewsFeedFragmentListAdapter(Activity activity,
			List<NewsFeedFragmentModel> models) {
		super();
		this.activity = activity;
		this.models = models;
		this.loadedNews = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public NewsFeedFragmentModel getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		// convertView is not reused; every call inflates a new row, so the view fields and
		// listeners set below always belong to this row.
		View view = activity.getLayoutInflater().inflate(
				R.layout.list_item_newsfeed, viewGroup, false);

		/**
		 * Left
		 */
		complexViewFragmentNewsFeedMainLeft = (RelativeLayout) view
				.findViewById(R.id.complexViewFragmentNewsFeedMainLeft);
		imageViewFragmentNewsFeedPhotoLeft = (ImageView) view
				.findViewById(R.id.imageViewFragmentNewsFeedPhotoLeft);
		textViewFragmentNewsFeedCounterLeft = (TextView) view
				.findViewById(R.id.textViewFragmentNewsFeedCounterLeft);
		textViewFragmentNewsFeedSiteLeft = (TextView) view
				.findViewById(R.id.textViewFragmentNewsFeedSiteLeft);
		textViewFragmentNewsFeedDetailsLeft = (TextView) view
				.findViewById(R.id.textViewFragmentNewsFeedDetailsLeft);

		// Both halves get a listener for the same position; onClick tells them apart by the
		// clicked view's id.
		complexViewFragmentNewsFeedMainLeft
				.setOnClickListener(new CustomOnClickListener(activity,
						position));

		/**
		 * Right
		 */
		complexViewFragmentNewsFeedMainRight = (RelativeLayout) view
				.findViewById(R.id.complexViewFragmentNewsFeedMainRight);
		imageViewFragmentNewsFeedPhotoRight = (ImageView) view
				.findViewById(R.id.imageViewFragmentNewsFeedPhotoRight);
		textViewFragmentNewsFeedCounterRight = (TextView) view
				.findViewById(R.id.textViewFragmentNewsFeedCounterRight);
		textViewFragmentNewsFeedSiteRight = (TextView) view
				.findViewById(R.id.textViewFragmentNewsFeedSiteRight);
		textViewFragmentNewsFeedDetailsRight = (TextView) view
				.findViewById(R.id.textViewFragmentNewsFeedDetailsRight);

		complexViewFragmentNewsFeedMainRight
				.setOnClickListener(new CustomOnClickListener(activity,
						position));

		NewsFeedFragmentModel model = getItem(position);
		NewsFeedModel modelLeft = model.getLeft();
		NewsFeedModel modelRight = model.getRight();

		if (modelLeft != null || modelRight != null) {
			view.setVisibility(View.VISIBLE);
		}

		if (modelLeft != null) {
			complexViewFragmentNewsFeedMainLeft.setVisibility(View.VISIBLE);
			// Each field is set only when its value is non-null, otherwise the layout's default
			// text stays.
			if (modelLeft.getImpressionCount() != null) {
				textViewFragmentNewsFeedCounterLeft.setText(Integer
						.toString(modelLeft.getImpressionCount()));
			}

			if (modelLeft.getTitle() != null) {
				textViewFragmentNewsFeedDetailsLeft.setText(Utility
						.correctNewsFeedTitle(modelLeft.getTitle(), 0, 40));
			}

			if (modelLeft.getPageLink() != null) {
				textViewFragmentNewsFeedSiteLeft.setText(modelLeft
						.getPageLink().toLowerCase());
			}
			// The image URL is the base URL joined directly to the large image name, e.g. a base
			// ending in "/img/" plus "a.jpg" gives ".../img/a.jpg"; the same small default
			// drawable serves as placeholder and error image. The impression is recorded only
			// inside this branch, so an item lacking either part is shown but never counted.
			if (modelLeft.getNewsFeedImgUrl() != null
					&& modelLeft.getLargeImgName() != null) {

				Picasso.with(activity)
						.load(modelLeft.getNewsFeedImgUrl()
								+ modelLeft.getLargeImgName())
						.placeholder(R.drawable.default_image_small_size)
						.error(R.drawable.default_image_small_size)
						.into(imageViewFragmentNewsFeedPhotoLeft);
				
				// Record one impression per news item
				if(loadedNews.indexOf(modelLeft.getNewsfeedId()) < 0){
					// The id is added before the database write, so a later call for the same id
					// skips this whole block even if the write below fails.
					loadedNews.add(modelLeft.getNewsfeedId());
					// The action carries the news id, the value of Utility.getDateAsInt, and the
					// impression method and news-feed type constants.
					ActionInfoModel actionInfoModel = new ActionInfoModel();
					actionInfoModel.setAdsId(modelLeft.getNewsfeedId());
					actionInfoModel.setOperationDate(Utility.getDateAsInt());
					actionInfoModel
							.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
					actionInfoModel
							.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);

					DataSource dataSource = DataSource
							.instanceDataSource(activity);
					// The DataSource is opened only if it is not open, and is closed after the
					// merge on both the success path and the DBException path, so each impression
					// opens and closes it.
					if (!dataSource.isOpen())
						dataSource.openDataSource();

					try {
						dataSource.mergeActionInfoModel(actionInfoModel);
						if (dataSource.isOpen())
							dataSource.closeDataSource();
					} catch (DBException e) {
						// A failed merge is only logged; the row still renders.
						Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
						if (dataSource.isOpen())
							dataSource.closeDataSource();
					}
				}				
			}
		} else {
			// INVISIBLE hides this half but keeps its space in the layout.
			complexViewFragmentNewsFeedMainLeft.setVisibility(View.INVISIBLE);
		}

		if (modelRight != null) {
			complexViewFragmentNewsFeedMainRight.setVisibility(View.VISIBLE);
			if (modelRight.getImpressionCount() != null) {
				textViewFragmentNewsFeedCounterRight.setText(Integer
						.toString(modelRight.getImpressionCount()));
			}

			if (modelRight.getTitle() != null) {
				textViewFragmentNewsFeedDetailsRight.setText(Utility
						.correctNewsFeedTitle(modelRight.getTitle(), 0, 40));
			}

			if (modelRight.getPageLink() != null) {
				textViewFragmentNewsFeedSiteRight.setText(modelRight
						.getPageLink().toLowerCase());
			}
			if (modelRight.getNewsFeedImgUrl() != null
					&& modelRight.getLargeImgName() != null) {

				Picasso.with(activity)
						.load(modelRight.getNewsFeedImgUrl()
								+ modelRight.getLargeImgName())
						.placeholder(R.drawable.default_image_small_size)
						.error(R.drawable.default_image_small_size)
						.into(imageViewFragmentNewsFeedPhotoRight);

				// Same impression recording as the left side and the same loadedNews list, so an
				// item shown on either side is counted once.
				if(loadedNews.indexOf(modelRight.getNewsfeedId()) < 0){
					loadedNews.add(modelRight.getNewsfeedId());
					ActionInfoModel actionInfoModel = new ActionInfoModel();
					actionInfoModel.setAdsId(modelRight.getNewsfeedId());
					actionInfoModel.setOperationDate(Utility.getDateAsInt());
					actionInfoModel
							.setAdsMethod(BusinessConstants.ADS_METHOD_IMPRESSION);
					actionInfoModel
							.setAdsType(BusinessConstants.ADS_TYPE_NEWS_FEED);

					DataSource dataSource = DataSource
							.instanceDataSource(activity);
					if (!dataSource.isOpen())
						dataSource.openDataSource();

					try {
						dataSource.mergeActionInfoModel(actionInfoModel);
						if (dataSource.isOpen())
							dataSource.closeDataSource();
					} catch (DBException e) {
						Log.e(TagConstants.TAG_DB_EXCEPTION, e.getMessage());
						if (dataSource.isOpen())
							dataSource.closeDataSource();
					}
				}
				
			}
		} else {
			complexViewFragmentNewsFeedMainRight.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Captures the row position and activity at bind time; the model is looked up again on click,
	 * so it reflects the list contents at that moment.
	 */
	private class CustomOnClickListener implements View.OnClickListener {
		private int position;
		private Activity activity;

		public CustomOnClickListener(Activity activity, int position) {
			this.position = position;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			NewsFeedFragmentModel model;
			AppInstance appInstance;
			// Dispatch is by the clicked view's id; a view with any other id falls through with no
			// action.
			switch (v.getId()) {
			case R.id.complexViewFragmentNewsFeedMainLeft:
				model = getItem(position);
				// A side without a model does nothing; otherwise the item is handed over through
				// AppInstance rather than the Intent, which carries no extras.
				if (model != null && model.getLeft() != null) {
					appInstance = AppInstance.getInstance();
					appInstance.setSelectedNewsFeedModel(model.getLeft());
					Intent intent = new Intent(activity, NewsFeedAction.class);
					activity.startActivity(intent);
				}
				break;
			case R.id.complexViewFragmentNewsFeedMainRight:
				model = getItem(position);
				if (model != null && model.getRight() != null) {
					appInstance = AppInstance.getInstance();
					appInstance.setSelectedNewsFeedModel(model.getRight());
					Intent intent = new Intent(activity, NewsFeedAction.class);
					activity.startActivity(intent);
				}
				break;
			}

		}

	}
}
