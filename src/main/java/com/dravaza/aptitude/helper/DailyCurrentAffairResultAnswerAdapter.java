/*
 * Shows the reviewed answers of a finished quiz. Each map gives the question, the user's answer,
 * the correct answer, an HTML explanation, a font size and a status code. A new row's WebView is
 * set up once when the row is inflated: JavaScript and DOM storage on, a transparent background
 * and UTF-8 as the default encoding. getView then applies the font size, fills in the texts and
 * loads the explanation into the WebView. Finally, "status" picks the label, colour and icon, and
 * decides whether the user's answer line is shown.
 */
package com.dravaza.aptitude.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaza.aptitude.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
 public class DailyCurrentAffairResultAnswerAdapter extends BaseAdapter 
 {
	 List<HashMap<String, String>> dataCollection;
	 LayoutInflater inflater;       
     ImageView thumb_image;  
	 ViewHolder holder;
	 
	 public DailyCurrentAffairResultAnswerAdapter(){}
    
    public DailyCurrentAffairResultAnswerAdapter(Activity act, List<HashMap<String, String>> arrayList) 
    {
    	// The list is stored by reference, and the inflater comes from the activity.
    	dataCollection= arrayList;
        inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
 
    @Override
    public int getCount() 
    {
        // Requires the two-argument constructor, because the empty one leaves the list null.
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
        	vi = inflater.inflate(R.layout.daily_current_affairs_answer_row, null);
        	
	          // Use the ViewHolder and store the individual UI components in
        	  holder = new ViewHolder();
	          holder.tv_question = (TextView) vi.findViewById(R.id.tv_question);
	          holder.tv_your_answer = (TextView) vi.findViewById(R.id.tv_your_answer);
	          holder.tv_correct_answer = (TextView) vi.findViewById(R.id.tv_correct_answer);
	          holder.tv_explaination = (WebView) vi.findViewById(R.id.tv_explaination);
	          holder.tv_status = (TextView) vi.findViewById(R.id.tv_status);
	          holder.list_image = (ImageView) vi.findViewById(R.id.list_image);
	          
	          holder.tv_explaination.getSettings().setJavaScriptEnabled(true);
			  holder.tv_explaination.getSettings().setPluginState(WebSettings.PluginState.ON);
			  // A plain WebViewClient keeps link navigation inside this WebView instead of handing
			  // it to another app.
			  holder.tv_explaination.setWebViewClient(new WebViewClient());
				
			  final WebSettings webSettings = holder.tv_explaination.getSettings();
			  webSettings.setJavaScriptEnabled(true);
			  webSettings.setDomStorageEnabled(true);
			  
			  holder.tv_explaination.getSettings().setJavaScriptEnabled(true);
				holder.tv_explaination.getSettings().setDomStorageEnabled(true);
				// A transparent background lets the row's own background show behind the
				// explanation.
				holder.tv_explaination.setBackgroundColor(Color.TRANSPARENT);
				
				holder.tv_explaination.getSettings().setDefaultTextEncodingName("utf-8");
	          
	         // Because the WebView setup happens only at inflation, a recycled row keeps it and
	         // reads the holder back from this tag.
	         vi.setTag(holder);
        }
        else{
        	holder=(ViewHolder)vi.getTag();
        }

        // One size applies to three TextViews, so "16" sets each to 16 sp. The explanation WebView
        // is not affected. A non-numeric value throws NumberFormatException.
        int current_font_size = Integer.valueOf( dataCollection.get(position).get("current_font_size"));
        holder.tv_question.setTextSize(current_font_size);
        holder.tv_your_answer.setTextSize(current_font_size);
        holder.tv_correct_answer.setTextSize(current_font_size);
        
        
        holder.tv_question.setText(dataCollection.get(position).get("question"));
        holder.tv_your_answer.setText("Your Answer : "+dataCollection.get(position).get("your_answer"));
        // Only the correct answer goes through Html.fromHtml, so markup in it is rendered, while
        // the question and the user's answer are shown as plain text.
        holder.tv_correct_answer.setText(Html.fromHtml("Correct Answer : " + dataCollection.get(position).get("correct_answer")));
        // The explanation is passed as it is, in UTF-8, so non-ASCII text and signs such as % and #
        // display as written.
        holder.tv_explaination.loadDataWithBaseURL(null, dataCollection.get(position).get("explanation"), "text/html", "utf-8", null);
        
        // On API level 19 and below the WebView is reloaded after the data is loaded. Newer
        // versions skip this step.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			holder.tv_explaination.reload();
        }
        
        // Codes 0, 1 and 2 each set the label, colour, icon and the visibility of the user's
        // answer. For example, "2" shows the wrong-answer icon and makes the answer line visible
        // again after a recycled row hid it.
        int status = Integer.valueOf(dataCollection.get(position).get("status"));
       
		  if(status == 0){
			  holder.tv_status.setText("Status: Skipped Answer");
			  holder.tv_status.setTextColor(Color.parseColor("#000000"));
			  holder.list_image.setImageResource(R.drawable.jump_icon);
			  // GONE removes the line and its space, because a skipped question has no answer from
			  // the user to show.
			  holder.tv_your_answer.setVisibility(View.GONE);
		  }
		  
		  if(status == 1){
			  // A correct answer hides the user's line too, because the correct-answer line
			  // already shows it.
			  holder.tv_your_answer.setVisibility(View.GONE);
			  holder.list_image.setImageResource(R.drawable.right_ans);
			  holder.tv_status.setText("Status: Correct Answer");
			  holder.tv_status.setTextColor(Color.parseColor("#0F9D28"));
		  }
		  
		  if(status == 2){
			  holder.tv_status.setText("Status: Wrong Answer");
			  holder.tv_status.setTextColor(Color.parseColor("#EA4335"));
			  holder.tv_your_answer.setVisibility(View.VISIBLE);
			  holder.list_image.setImageResource(R.drawable.wrong_ans);
		  }

        return vi;
    }
 
 /**
  * Holds one row's views. The explanation field is a WebView, not a TextView, so HTML explanations
  * render.
  */
 static class ViewHolder {
     TextView tv_question;
     TextView tv_your_answer;
     TextView tv_correct_answer;
     WebView tv_explaination;
     TextView tv_status;
     ImageView list_image;
   }

}
