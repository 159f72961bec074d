/*
 * Binds a list of string maps to ListView rows, inflating one detail layout per entry that shows a
 * heading, a date and an article rendered from HTML. The adapter holds the caller's list by
 * reference, so getCount and getView read whatever it contains at call time. Rows are recycled
 * through a ViewHolder kept as each view's tag.
 */
package com.dravaza.aptitude.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class DetailedCurrentAffairsArtilceListAdapter extends BaseAdapter {

	LayoutInflater inflater;

	/**
	 * Each map is one row, and getView reads its heading, date and article keys. The list is set
	 * only by the two-argument constructor.
	 */
	List<HashMap<String, String>> dataCollection;
	ViewHolder holder;
	ImageView thumb_image;

	public DetailedCurrentAffairsArtilceListAdapter() {
		super();
	}

	public DetailedCurrentAffairsArtilceListAdapter(Activity act,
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

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A null convertView means no recycled row is available, so a fresh layout is inflated and
		// its three TextViews are looked up once and cached in a holder stored as the tag; a
		// recycled view hands that holder back instead.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.detailed_current_affairs_topic_details, null);
			holder = new ViewHolder();
			holder.tv_topic = (TextView) vi.findViewById(R.id.tv_topic);
			holder.tv_date = (TextView) vi.findViewById(R.id.tv_date);
			holder.tv_article = (TextView) vi
					.findViewById(R.id.tv_article);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.tv_topic.setText(dataCollection.get(position).get(
				"heading"));
		holder.tv_date.setText(dataCollection.get(position).get("date"));
		
		
		// Html.fromHtml turns the stored markup into styled text, so the article shows its
		// formatting rather than raw tags.
		holder.tv_article.setText(Html.fromHtml(dataCollection.get(position).get(
				"article")));

		return vi;
	}

	static class ViewHolder {
		TextView tv_topic, tv_date, tv_article;

	}

}
