/*
 * A horizontal-or-vertical LinearLayout item that shows a privilege icon, name and description,
 * and dims the icon while it is pressed. Every constructor chains to the three-argument one, which
 * inflates the layout from getLayoutId() into this view and then looks up the three child views.
 * Subclasses may return another layout, but it must still contain the same three ids for initViews
 * to find them.
 */
package com.qq.reader.module.bookstore.charge.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

public class VIPPrivilegeView extends LinearLayout{
	
	
	private ImageView privilegeImage;
	
	private TextView privilegeName;

	private TextView privilegeDesc;
	
	public VIPPrivilegeView(Context context) {
		this(context, null);
	}

	public VIPPrivilegeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VIPPrivilegeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attaching to this view makes the layout's children its own children; initViews must run
		// after this, because findViewById only finds the children once they are inflated.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		initViews();
	}
	
	private void initViews()
	{
		privilegeImage = (ImageView)findViewById(R.id.iv_privilege_image);
		privilegeName = (TextView)findViewById(R.id.tv_privilege_name);
		privilegeDesc = (TextView)findViewById(R.id.tv_privilege_desc);
	}
	
	protected int getLayoutId(){
		return R.layout.layout_vip_privilege;
	}
	
	public void setPrivilegeImage(int res)
	{
		// Negative ids are ignored; 0 passes the check and removes the background.
		if(res >= 0)
		{
			privilegeImage.setBackgroundResource(res);
		}
	}
	
	
	public void setPrivilegeName(String name)
	{
		// A null or empty name keeps the previous text, so this setter cannot clear the label.
		if(!TextUtils.isEmpty(name))
		{
			privilegeName.setText(name);
		}
	}
	
	public void setPrivilegeDesc(String desc)
	{
		// A null or empty description likewise keeps the previous text.
		if(!TextUtils.isEmpty(desc))
		{
			privilegeDesc.setText(desc);
		}
	}
	
	public ImageView getPrivilegeImageView()
	{
		return privilegeImage;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The icon stays at half opacity while a finger is down.
			privilegeImage.setAlpha(0.5f);
			break;

		case MotionEvent.ACTION_UP:
			privilegeImage.setAlpha(1f);
			break;
		// Restoring on cancel as well as up keeps an aborted gesture from leaving the icon dimmed.
		case MotionEvent.ACTION_CANCEL:
			privilegeImage.setAlpha(1f);
			break;
		}
		// Returning the superclass result keeps normal click handling working.
		return super.onTouchEvent(event);
	}
}
