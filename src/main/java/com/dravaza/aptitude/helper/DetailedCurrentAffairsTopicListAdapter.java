/*
 * Binds string maps to topic rows that show a topic name, an article count and an icon. A context
 * key in each map picks which icon table applies: detailed_ca maps category ids to current-affairs
 * icons, and my_favourite maps ids to content-type icons. Rows are recycled through a ViewHolder
 * kept in the view's tag. The new-articles text is cleared on every bind, so a reused row never
 * carries over old text.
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

@SuppressLint("InflateParams")
public class DetailedCurrentAffairsTopicListAdapter extends BaseAdapter {

	LayoutInflater inflater;

	/**
	 * Each row needs the keys topic, total_articles and context, and for the two handled contexts
	 * an id that parses as an integer.
	 */
	List<HashMap<String, String>> dataCollection;
	ViewHolder holder;
	ImageView thumb_image;

	public DetailedCurrentAffairsTopicListAdapter() {
		super();
	}

	public DetailedCurrentAffairsTopicListAdapter(Activity act,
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
		// Inflation and findViewById run only for a new row; the holder maps the count and status
		// TextViews to the layout's tv_total_questions and tv_attampted_status ids.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.detailed_current_affairs_topic_row, null);
			holder = new ViewHolder();
			holder.tv_topic = (TextView) vi.findViewById(R.id.tv_topic);
			holder.tv_TotalArticles = (TextView) vi
					.findViewById(R.id.tv_total_questions);
			holder.tv_new_articles = (TextView) vi
					.findViewById(R.id.tv_attampted_status);
			holder.listIcon = (ImageView) vi
					.findViewById(R.id.list_image);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.tv_topic.setText(dataCollection.get(position).get(
				"topic"));
		// The count is the raw map value followed by " Article", so a value of 12 shows as "12
		// Article".
		holder.tv_TotalArticles.setText(dataCollection.get(position)
				.get("total_articles") + " Article");
	
		holder.tv_new_articles.setText("");

		// equals is called on this value, so every row must carry a context key; any value other
		// than the two handled strings leaves the icon untouched.
		String context = dataCollection.get(position).get("context");

		if (context.equals("detailed_ca")) {
			// Ids -2 and -1 select the rank and favourite icons, 1 to 12 each select a category
			// icon, and any other id, such as 0 or 13, falls through to the latest icon.
			int id = Integer.parseInt(dataCollection.get(position).get(
					"id"));
			switch (id) {
			case -2:
				holder.listIcon.setImageResource(R.drawable.my_rank_icon);
				break;
			case -1:
				holder.listIcon.setImageResource(R.drawable.favourite_icon);
				break;
			case 1:
				holder.listIcon.setImageResource(R.drawable.international);
				break;
			case 2:
				holder.listIcon.setImageResource(R.drawable.india_and_world);
				break;

			case 3:
				holder.listIcon.setImageResource(R.drawable.national);
				break;

			case 4:
				holder.listIcon.setImageResource(R.drawable.states);
				break;

			case 5:
				holder.listIcon.setImageResource(R.drawable.conferences);
				break;

			case 6:
				holder.listIcon.setImageResource(R.drawable.sports_and_games);
				break;

			case 7:
				holder.listIcon.setImageResource(R.drawable.economy);
				break;

			case 8:
				holder.listIcon.setImageResource(R.drawable.science_and_technology);
				break;

			case 9:
				holder.listIcon.setImageResource(R.drawable.persons_in_news);
				break;
			case 10:
				holder.listIcon.setImageResource(R.drawable.commitie);
				break;
			case 11:
				holder.listIcon.setImageResource(R.drawable.importannt_dates_icon);
				break;
			case 12:
				holder.listIcon.setImageResource(R.drawable.corporate);
				break;
			default:
				holder.listIcon.setImageResource(R.drawable.latest_icon);
				break;
			}
		}		
		// In this context, ids 0 to 4 pick a content-type icon and any other id gets the latest
		// icon; a non-numeric id makes parseInt throw before any icon is set.
		if (context.equals("my_favourite")) {
			int id = Integer.parseInt(dataCollection.get(position).get(
					"id"));
			switch (id) {
			case 0:
				holder.listIcon.setImageResource(R.drawable.theory);
				break;
			case 1:
				holder.listIcon.setImageResource(R.drawable.question_bank);
				break;
			case 2:
				holder.listIcon.setImageResource(R.drawable.flash_card);
				break;
			case 3:
				holder.listIcon.setImageResource(R.drawable.current_affairs_detail);
				break;
			case 4:
				holder.listIcon.setImageResource(R.drawable.curent_affairs_quiz);				
				break;
			default:
				holder.listIcon.setImageResource(R.drawable.latest_icon);
				break;
			}
		}

		return vi;
	}

	static class ViewHolder {
		TextView tv_topic, tv_TotalArticles, tv_new_articles;
		ImageView listIcon;

	}

}
