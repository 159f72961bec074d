/*
 * Builds topic rows from maps keyed "type", "category", "row_type" and "row_id". Every row shows
 * its "category" text at size 18, and the "type" value decides what else is set. "Question Bank"
 * rows get a fixed left icon. For "General Awareness" or "Comprehension" rows, a "row_type" of
 * "subject" gives a bold row that shows its row id as text. Other row types give a plain row with
 * an icon chosen from the row id. Views are reused through a ViewHolder kept in each row's tag.
 */
package com.dravaza.aptitude.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
 public class CustomAdapterTopicMode extends BaseAdapter 
 {
	 List<HashMap<String, String>> dataCollection;
	 LayoutInflater inflater;       
     ImageView thumb_image;  
	 ViewHolder holder;
	 
	 public CustomAdapterTopicMode(){}
    
    /**
     * The list is kept by reference, and the inflater comes from the given activity.
     */
    public CustomAdapterTopicMode(Activity act, List<HashMap<String, String>> arrayList) 
    {
    	dataCollection= arrayList;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
 
    @Override
    public int getCount() 
    {
        // This relies on the two-argument constructor, because the empty one leaves the list null.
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
    	String type ="";
    	
    	View vi=convertView;
              
		// ViewHolder will buffer the assess to the individual fields of the row layout
        if(convertView==null)
        {
        	vi = inflater.inflate(R.layout.main_page_custom_topic_list_row, null);
        	
	          // Use the ViewHolder and store the individual UI components in
        	  holder = new ViewHolder();
	          holder.tvTopic = (TextView) vi.findViewById(R.id.tv_topic);
	          holder.leftNumber = (TextView) vi.findViewById(R.id.left_number);
	          holder.leftIcon = (ImageView) vi.findViewById(R.id.list_image);
	          holder.rightIcon = (ImageView) vi.findViewById(R.id.imageView1);
	          holder.mainRow = (RelativeLayout) vi.findViewById(R.id.rl_main_page_list_row);
	          // Later calls with a recycled view read the holder back from this tag instead of
	          // searching the layout again.
	          vi.setTag(holder);
        }
        else{
        	holder=(ViewHolder)vi.getTag();
        }

	        // The "type" key must be present, because the equals calls below throw
	        // NullPointerException on null.
	        type = dataCollection.get(position).get("type");
	        holder.tvTopic.setText( dataCollection.get(position).get("category") );
	        // The one-argument setTextSize uses scale-independent pixels, so 18 follows the user's
	        // font scale setting.
	        holder.tvTopic.setTextSize(18);
	        
	        
	        //if type is question bank
	        if(type.equals("Question Bank")){
	        	 holder.leftIcon.setImageResource(R.drawable.science_and_technology);
	        }
	        
	        //For both general awereness and comprehension
	        if(type.equals("General Awareness") || type.equals("Comprehension")){
	        	
	        	String row_type = dataCollection.get(position).get("row_type"); 
	        	// The "row_id" value must be a numeric string, or Integer.valueOf throws
	        	// NumberFormatException.
	        	int row_id = Integer.valueOf(dataCollection.get(position).get("row_id"));
	        	
	        	//if full subjects then image should different
	        	if(row_type.equals("subject")){
	        		// A subject row shows its id as text over a small background image, with bold
	        		// text and a down arrow on the right.
	        		holder.leftIcon.setImageResource(R.drawable.blue_small_backg);
	        		holder.rightIcon.setImageResource(R.drawable.arrow_down);
	        		
	        		holder.leftNumber.setText(String.valueOf(row_id));
	        		holder.leftNumber.setTextColor(Color.WHITE);
	        		holder.leftNumber.setTypeface(null, Typeface.BOLD);
	        		holder.tvTopic.setTypeface(null, Typeface.BOLD);
	        		holder.tvTopic.setTextColor(0xFFFB6B08);
	        		holder.mainRow.setBackgroundColor(0xFFFAF9E5);
	        		
	        	}else{
	        		// image picked by the last digit of the row id
	        		holder.leftNumber.setText("");
	        		holder.rightIcon.setImageResource(R.drawable.arrow);
	        		// The typeface and colours are reset here because a recycled view may come
	        		// from a subject row, which set them bold and coloured.
	        		holder.tvTopic.setTypeface(null, Typeface.NORMAL);
	        		holder.tvTopic.setTextColor(Color.BLACK);
	        		holder.mainRow.setBackgroundColor(Color.WHITE);
	        		
	        		// Digits map in reverse order. For example, row_id 23 ends in 3 and gets the
	        		// "seven" drawable, while 40 ends in 0 and gets "ten". A negative id gives a
	        		// negative remainder, so none of these checks match.
	        		if(row_id%10 == 9 ) { holder.leftIcon.setImageResource(R.drawable.one);   }
	        		if(row_id%10 == 8) holder.leftIcon.setImageResource(R.drawable.two);
	        		if(row_id%10 == 7) holder.leftIcon.setImageResource(R.drawable.three);
	        		if(row_id%10 == 6) holder.leftIcon.setImageResource(R.drawable.four);
	        		if(row_id%10 == 5) holder.leftIcon.setImageResource(R.drawable.five);
	        		if(row_id%10 == 4) holder.leftIcon.setImageResource(R.drawable.six);
	        		if(row_id%10 == 3) holder.leftIcon.setImageResource(R.drawable.seven);
	        		if(row_id%10 == 2) holder.leftIcon.setImageResource(R.drawable.eight);
	        		if(row_id%10 == 1) holder.leftIcon.setImageResource(R.drawable.nine);
	        		if(row_id%10 == 0) holder.leftIcon.setImageResource(R.drawable.ten);
	        	}
	        }
	        
	        
	        return vi;
    }
 
 /**
  * Holds the five views of one row so getView can set them directly.
  */
 static class ViewHolder {
     TextView tvTopic;
     TextView leftNumber;
     ImageView leftIcon;
     ImageView rightIcon;
     RelativeLayout mainRow;
   }

}
