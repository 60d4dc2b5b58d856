/*
 * Shows a group's QR code with its icon and name, all taken from the starting intent's extras. The
 * icon URL is built with the memberIconSize pixel size and the QR URL from the group id.
 * imageLoader loads both into their views, and the back button finishes the screen.
 */
package com.star.weiyoushejiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.imageview.ImageLoaderUtil;

public class groupQRActivity extends MyBaseActivity implements View.OnClickListener{
	private String groupIcon;
	private String groupName;
	private String groupIdx;
	private ImageView ivGroupIcon;
	private ImageView ivGroupQR;
	private TextView tvGroupName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_qr_activity);
		groupIcon = getIntent().getStringExtra("groupIcon");		
		groupName = getIntent().getStringExtra("groupName");
		groupIdx = getIntent().getStringExtra("groupIdx");

		InitView();
	}

	private void InitView() {
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText("群二维码");
		
		ivGroupQR = (ImageView) findViewById(R.id.ivGroupQR);
		ivGroupIcon = (ImageView) findViewById(R.id.ivGroupIcon);
		tvGroupName = (TextView) findViewById(R.id.tvGroupName);
		// getDimension gives pixels as a float, truncated to int for the URL's width and height.
		int size = (int) mContext.getResources().getDimension(R.dimen.memberIconSize);
		String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_GROUP, groupIcon, size, size);
		imageLoader.displayImage(url, ivGroupIcon, ImageLoaderUtil.getDspOptionMember());		
		tvGroupName.setText(groupName);
		
		// The QR image URL depends only on groupIdx.
		url = MyHttpConnection.getQianbaoPath(groupIdx);
		imageLoader.displayImage(url, ivGroupQR, ImageLoaderUtil.getDspOptionIcon());		
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
		}
	}
}
