/*
 * Lists topics with their progress. Each map gives "category", "total_question",
 * "complete_question" and "complete", shown as labels, a percentage and a progress bar. A map from
 * list position to weakly held InMobi native ads is supplied through updateNativeAdMap. For each
 * row, getView uses that map to bind the row view to an ad or unbind it, so a recycled view does
 * not carry an ad from another position.
 */
package com.dravaza.aptitude.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inmobi.ads.InMobiNative;
import com.dravaza.aptitude.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTopicListViewAdapter extends BaseAdapter {
	
	List<HashMap<String, String>> dataCollection;
	LayoutInflater inflater;       
    ImageView thumb_image;  
	ViewHolder holder;
	/**
	 * Starts empty so getView can look up positions before any ads arrive. WeakReference lets an
	 * ad be garbage-collected even while the map still holds it.
	 */
	private Map<Integer, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<>();
	
	public CustomTopicListViewAdapter(){
		
	}
    
    public CustomTopicListViewAdapter(Activity act, List<HashMap<String, String>> arrayList) {
    	
    	this.dataCollection= arrayList;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
    
    public void updateNativeAdMap(Map<Integer, WeakReference<InMobiNative>> nativeAdMap)
    {
    	// The map is replaced, not copied, so changes the caller makes to it later are seen on
    	// redraw. It must not be null, because getView calls get on it.
    	mNativeAdMap = nativeAdMap;
    }
    
    /*
     * Adapter Methods
     */
    
 
    @Override
    public int getCount() 
    {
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
        	vi = inflater.inflate(R.layout.custom_topic_list_row, null);
        	
	          // Use the ViewHolder and store the individual UI components in
        	  holder = new ViewHolder();
	          holder.tvTopic = (TextView) vi.findViewById(R.id.tv_topic);
	          holder.tvcomplete = (TextView) vi.findViewById(R.id.tv_complete_questions);
	          holder.tvTotal = (TextView) vi.findViewById(R.id.tv_total_questions);
	          holder.tvProgress = (TextView) vi.findViewById(R.id.tv_proressbar_text);
	          holder.completed = (ProgressBar) vi.findViewById(R.id.pb_progress);
	          
	         // With the holder in the tag, recycled rows skip the five view lookups.
	         vi.setTag(holder);
        }
        else{
        	holder=(ViewHolder)vi.getTag();
        }

	        holder.tvTopic.setText( dataCollection.get(position).get("category") );
	        holder.tvTotal.setText("Questions: " + dataCollection.get(position).get("total_question"));
	        holder.tvcomplete.setText("Complete: " + dataCollection.get(position).get("complete_question"));
	        // The same "complete" value drives both the text and the bar, so "40" shows "40%"
	        // here.
	        holder.tvProgress.setText(dataCollection.get(position).get("complete") +"%" );
	        // The "complete" value must be a whole-number string. "40" puts the bar at 40 on its
	        // scale, while "40.5" throws NumberFormatException.
	        holder.completed.setProgress( Integer.parseInt( dataCollection.get(position).get("complete") ) );
	        
	        
	        WeakReference<InMobiNative> nativeAdRef = mNativeAdMap.get(position);
			// Keys are list positions, so the map has to change if rows are inserted or removed.
			// Unbinding when no ad is mapped clears any ad tied to this view from an earlier
			// position.
			if (nativeAdRef == null)
			{
				InMobiNative.unbind(vi);
			}
			else
			{
				InMobiNative.bind(vi, nativeAdRef.get());
			}
	      
	        
	        return vi;
    }
 
 /**
  * Holds one row's labels and progress bar for reuse.
  */
 static class ViewHolder {
     TextView tvTopic;
     TextView tvcomplete;
     TextView tvTotal;
     TextView tvProgress;
     ProgressBar completed;
   }

}
