/*
 * Shows daily word lists in the same row layout the current-affairs quiz adapter uses, relabelled
 * for words. Each map gives a name, a word count, a status and a download flag. getView reuses
 * rows through a ViewHolder kept in the view tag. It then sets the status label and colour from
 * "quiz_status", and the action label and icon from "download_status". Accuracy is hidden in each
 * of the three status branches.
 */
package com.dravaza.aptitude.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.HashMap;
import java.util.List;

public class CustomDailyWordListAdapter extends BaseAdapter {
	
	List<HashMap<String, String>> dataCollection;
	LayoutInflater inflater;       
    ImageView thumb_image;  
	ViewHolder holder;
	
	public CustomDailyWordListAdapter(){
		
	}
    
    public CustomDailyWordListAdapter(Activity act, List<HashMap<String, String>> arrayList) {
    	
    	// Keeps the caller's list by reference and takes the inflater from the activity.
    	this.dataCollection= arrayList;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
 
    @Override
    public int getCount() 
    {
        // Depends on the two-argument constructor, because the empty one leaves the list null.
        return dataCollection.size();
    }
 
    @Override
    public Object getItem(int position) 
    {
        return null; 
    }
 
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View vi=convertView;
              
		// ViewHolder will buffer the assess to the individual fields of the row layout
        if(convertView==null)
        {
        	vi = inflater.inflate(R.layout.daily_current_affairs_list_row, null);
        	// Use the ViewHolder and store the individual UI components in
        	holder = new ViewHolder();
        	
        	holder.tv_topic = (TextView) vi.findViewById(R.id.tv_topic);
        	holder.tv_total_questions = (TextView) vi.findViewById(R.id.tv_total_questions);
        	holder.tv_attampted_status = (TextView) vi.findViewById(R.id.tv_attampted_status);
        	holder.tv_last_score = (TextView) vi.findViewById(R.id.tv_last_score);
        	holder.tv_accuracy = (TextView) vi.findViewById(R.id.tv_accuracy);
        	holder.tv_download_status = (TextView) vi.findViewById(R.id.tv_download_status);
        	holder.iv_left_icon = (ImageView) vi.findViewById(R.id.iv_left_icon);
        	
	         // A recycled row reads this holder back from its tag instead of looking up its views
	         // again.
	         vi.setTag(holder);
        }
        else{
        	holder=(ViewHolder)vi.getTag();
        }
	    //Set the data into the view elements
        holder.tv_topic.setText(dataCollection.get(position).get("name"));
        // The count is labelled as words, so "30" appears as "Words: 30".
        holder.tv_total_questions.setText("Words: "+dataCollection.get(position).get("total_questions"));
        
        // A missing status makes the first equals throw NullPointerException. At most one of the
        // three blocks below runs.
        String quiz_status = dataCollection.get(position).get("quiz_status");
        
        if(quiz_status.equals("incomplete")){
        	holder.tv_attampted_status.setTextColor(Color.RED);
        	holder.tv_attampted_status.setText("Incomplete");
        	holder.tv_last_score.setText("Few unread words");
        	holder.tv_accuracy.setVisibility(View.INVISIBLE);
        }
        
        if(quiz_status.equals("completed")){
        	holder.tv_attampted_status.setTextColor(0xFF05700A);
        	holder.tv_attampted_status.setText("Completed");
        	holder.tv_last_score.setText("Completed");
        	// Word lists have no score, so accuracy stays hidden even when a list is completed.
        	// The score line repeats "Completed" instead.
        	holder.tv_accuracy.setVisibility(View.INVISIBLE);
        }
        
        if(quiz_status.equals("new_list")){
        	holder.tv_attampted_status.setTextColor(Color.BLUE);
        	holder.tv_attampted_status.setText("New");
        	holder.tv_last_score.setText("New Words List");
        	holder.tv_accuracy.setVisibility(View.INVISIBLE);
        }
        
        // A value of 1 shows "Read", and any other integer shows "Download" with the download
        // icon. A non-numeric value throws NumberFormatException.
        if(Integer.valueOf( dataCollection.get(position).get("download_status")) == 1 ) {
        	holder.tv_download_status.setText("Read");
        	holder.iv_left_icon.setBackgroundResource(R.drawable.ca_uiz_icon);
        }else{
        	holder.tv_download_status.setText("Download");
        	holder.iv_left_icon.setBackgroundResource(R.drawable.ca_quiz_download_icon);
        }
       
        return vi;
    }
 
 /**
  * Keeps one row's seven views together for reuse across getView calls.
  */
 static class ViewHolder {
	 TextView tv_topic;
	 TextView tv_total_questions;
	 TextView tv_attampted_status;
	 TextView tv_last_score;
	 TextView tv_accuracy;
	 TextView tv_download_status;
	 ImageView iv_left_icon;
 } 
    

}
