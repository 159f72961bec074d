/*
 * Shows a grid or list of numbered cells. Each map in the list is one cell: its "Number" text is
 * displayed, and its "is_attamp" code picks the cell's background and text colour. The constructor
 * stores the list and takes a LayoutInflater from the activity. The framework then calls getCount
 * for the size and getView for each position. getView reuses row views through a ViewHolder kept
 * in each view's tag, and the holder field is rewritten on every call.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.HashMap;
import java.util.List;

public class CustomAdapterNumbers extends BaseAdapter {
	
	List<HashMap<String, String>> dataCollection;
	LayoutInflater inflater;       
    ImageView thumb_image;  
	ViewHolder holder;
	public CustomAdapterNumbers(){}
    
    /**
     * The list is stored by reference, so later changes the caller makes to it show once the view
     * redraws.
     */
    public CustomAdapterNumbers(Activity act, List<HashMap<String, String>> arrayList) {
        this.dataCollection= arrayList;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
 
    @Override
    public int getCount() 
    {
        // The count follows the list size, so this constructor must have been used; the empty one
        // leaves the list null.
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
        	vi = inflater.inflate(R.layout.numbers_row, null);
        	
	          // Use the ViewHolder and store the individual UI components in
        	  holder = new ViewHolder();
	          holder.tvNumber = (TextView) vi.findViewById(R.id.tv_number);
	          holder.rl_numbers = (RelativeLayout) vi.findViewById(R.id.rl_numbers);
	          // With the holder stored in the tag, a recycled view skips the findViewById lookups
	          // on later calls.
	          vi.setTag(holder);
        }
        else{
        	holder=(ViewHolder)vi.getTag();
        }
       
       
	        holder.tvNumber.setText( dataCollection.get(position).get("Number") );
	        // Integer.valueOf throws NumberFormatException on a missing or non-numeric value. For
	        // example, "3" selects case 3 with white text, while "0" or "7" fall to the default
	        // branch.
	        int is_attamp = Integer.valueOf(dataCollection.get(position).get("is_attamp"));
	        
	        switch (is_attamp) {
		      case 1:
		    	  holder.rl_numbers.setBackgroundColor(Color.parseColor("#6FBD12"));
		    	  holder.tvNumber.setTextColor(Color.BLACK);
		          break;
	          
		      case 2:
		    	  holder.rl_numbers.setBackgroundColor(Color.parseColor("#FFCA10"));
		    	  holder.tvNumber.setTextColor(Color.BLACK);
		          break;
	
		      case 3:
		    	  holder.rl_numbers.setBackgroundColor(Color.parseColor("#1bb70f"));
		    	  holder.tvNumber.setTextColor(Color.WHITE);
		          break;
	
		      case 4:
		    	  holder.rl_numbers.setBackgroundColor(Color.parseColor("#ea4d10"));
		    	  holder.tvNumber.setTextColor(Color.WHITE);
		          break;
		      
		      // Codes outside 1 to 4 land here. Every branch sets both colours, so a recycled cell
		      // never keeps the previous row's colours.
		      default:
		    	  holder.rl_numbers.setBackgroundColor(Color.parseColor("#FFFFFF"));
		    	  holder.tvNumber.setTextColor(Color.BLACK);
		        break;
	      }
	            
	        return vi;
    }
 
 static class ViewHolder {
     TextView tvNumber;
     RelativeLayout rl_numbers;
   }

}
