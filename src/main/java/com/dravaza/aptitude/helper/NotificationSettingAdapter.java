/*
 * Shows one row per category, with its name and an icon that tells whether it is visible, reading
 * category and is_visible from each string map. Rows are recycled through a ViewHolder stored as
 * the view's tag.
 */
package com.dravaza.aptitude.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.HashMap;
import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter {

	LayoutInflater inflater;

	/**
	 * Each map supplies the category text and an is_visible flag stored as a decimal string.
	 */
	List<HashMap<String, String>> dataCollection;
	ViewHolder holder;
	ImageView thumb_image;

	public NotificationSettingAdapter() {
		super();
	}

	public NotificationSettingAdapter(Activity act,
			List<HashMap<String, String>> data) {
		super();
		this.dataCollection = data;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataCollection.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a new row is inflated and has its views looked up; a recycled row returns the
		// cached holder from its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom_topic_visibility_row, null);
			holder = new ViewHolder();
			holder.tvTopic = (TextView) vi.findViewById(R.id.tv_topic);
			holder.ibVisibility = (ImageView) vi
					.findViewById(R.id.visibility_image);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// get topic of current row in listview
		String topic = dataCollection.get(position).get("category");
		
		// set topic in textview
		holder.tvTopic.setText(topic);

		// get visibility of current row in listview
		int visibility = Integer.parseInt(dataCollection.get(position)
				.get("is_visible"));

		// set image according to its visibility in imageview
		if (visibility == 1) {
			// Only the value 1 counts as visible, so 0 or any other number shows the hidden icon.
			// A missing or non-numeric flag makes parseInt throw before either image is set.
			holder.ibVisibility.setImageResource(R.drawable.visible);
		} else {
			holder.ibVisibility.setImageResource(R.drawable.hidden);
		}

		return vi;
	}

	static class ViewHolder {
		TextView tvTopic;
		ImageView ibVisibility;

	}

}
