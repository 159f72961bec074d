/*
 * Fills rows for a list of JSON objects, reading title, description and date as Spanned values and
 * owner as a String. A new row layout is inflated on every call rather than reusing convertView.
 */
package com.dravaza.aptitude.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class RssListAdapter extends
		ArrayAdapter<JSONObject> {

	public RssListAdapter(Activity context, List<JSONObject> imageAndTexts) {
		super(context, 0, imageAndTexts);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// getContext returns the Activity passed to the constructor, so the cast holds and its
		// inflater builds the row.
		Activity activity = (Activity) getContext();
		View rowView = activity.getLayoutInflater().inflate(
				R.layout.current_affairs_subjective_row, null);

		// Get the current JSONObject.
		JSONObject jsonImageText = getItem(position);

		// Fill the View
		TextView heading = (TextView) rowView.findViewById(R.id.cf_heading);
		TextView description = (TextView) rowView
				.findViewById(R.id.cf_description);
		TextView date = (TextView) rowView.findViewById(R.id.cf_date);
		TextView cfowner = (TextView) rowView.findViewById(R.id.cf_owner);

		try {
			// The values are cast, so each item must already hold Spanned text under these keys
			// rather than plain strings. A missing key throws JSONException, which stops filling
			// at that field and leaves the later views with the layout's default text.
			Spanned str = (Spanned) jsonImageText
					.get("title");
			heading.setText(str);
			
			str = (Spanned) jsonImageText
					.get("description");
			description.setText(str);
			
			str = (Spanned) jsonImageText
					.get("date");							
			date.setText(str);
	
			cfowner.setText((String) jsonImageText.get("owner"));

		} catch (JSONException e) {
		}

		return rowView;
	}
}
