/*
 * Builds an alert dialog from the readeralertdialog layout and caches its title, message, divider,
 * content frame and two button views. The setters make a button visible, label it from a string
 * resource and forward its clicks to a DialogInterface listener, passing this object as the
 * dialog. Custom content goes into the cached FrameLayout.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

public class ReaderAlertDialog extends BaseDialog implements DialogInterface{

		private TextView positiveButton;
		private TextView negativeButton;
		private TextView messageView;	
		private TextView titleView;
		private FrameLayout contentLayout;
		private View titleDivider;
	   public ReaderAlertDialog(Activity activity){
	        // initDialog runs only while the inherited dialog is still unset. The lookups below
	        // read views from that dialog.
	        if(dialog == null){
	        	initDialog(activity, null, R.layout.readeralertdialog, 1, true);
	        }
	        // Every id must exist in readeralertdialog. A missing one leaves its field null, and
	        // the matching setter then throws NullPointerException.
	        positiveButton = (TextView)findViewById(R.id.readeralert_possitive);
			negativeButton = (TextView)findViewById(R.id.readeralert_negative);
			messageView = (TextView)findViewById(R.id.readeralert_message);
			titleView = (TextView)findViewById(R.id.readeralert_title);
			contentLayout = (FrameLayout)findViewById(R.id.readeralert_content);
			titleDivider = findViewById(R.id.readeralert_title_divider); 
	   }
	  
		   /**
		    * A click does not dismiss the dialog. The listener decides that. A null listener still
		    * shows the button, but a click on it does nothing. A later call replaces the earlier
		    * listener.
		    */
		   public void setPositiveButton(final int possitiveStringId, final DialogInterface.OnClickListener listener) {
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setText(possitiveStringId);
			          positiveButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener!=null)
								listener.onClick(ReaderAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
							
						}
					});
		   }
		 
		    /**
		     * Mirrors setPositiveButton for the negative button, reporting BUTTON_NEGATIVE to the
		     * listener.
		     */
		    public void setNegativeButton(final int negButtonTextStringId, final DialogInterface.OnClickListener listener) {
		    	negativeButton.setVisibility(View.VISIBLE);
		    	negativeButton.setText(negButtonTextStringId);
		           negativeButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener!=null)
								listener.onClick(ReaderAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
							
						}
					});
		    }

		    public Window getDialogWindow(){
		    	return dialog.getWindow();
		    }
		    public void setTitleDividerVisible(boolean visible) {
		    	titleDivider.setVisibility(visible?View.VISIBLE:View.GONE);
		    }
		    /**
		     * Appends to the content frame, so calling it twice stacks both views in the
		     * FrameLayout.
		     */
		    public void addContentView(View view) {
		    	contentLayout.addView(view);
		    }
		    
		    public void setTitleText(int stringId) {
		    	titleView.setText(stringId);
		    }
		    public FrameLayout getContentLayout() {
		    	return contentLayout;
		    }
}
