/*
 * A dialog that lists PayItem money values as tappable rows and hands the tapped value back
 * through public fields. The list given to the constructor backs the inner adapter; onCreate
 * positions the window near the top-left and builds the ListView. Tapping a row's text stores its
 * money in money, sets isOK and dismisses; back press dismisses with isOK left as it was.
 */
package org.selrivo.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.star.weiyoushejiao.R;

import java.util.ArrayList;

import org.selrivo.items.PayItem;

public class payDlg extends Dialog{
	private ListView lv;
	private ArrayList<PayItem> mapLists = new ArrayList<PayItem>();
	ListAdapter adapter =null;
	Context mContext;
	public String money = "";
	public boolean isOK = false;
	public payDlg(Context context,ArrayList<PayItem> lists) {
		super(context);
		mContext = context;
		// A null list leaves the empty default in place; otherwise the caller's list object itself
		// is kept, not a copy.
		if(lists!=null)
			mapLists=lists;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams windowLayout = getWindow().getAttributes();
		windowLayout.gravity = Gravity.TOP|Gravity.LEFT;
				
		// Margins are fractions of the screen: 0.2 puts the window a fifth of the height down, and
		// 0.021 moves it about 2% of the width in from the left.
		getWindow().getAttributes().verticalMargin = 0.2f;
		getWindow().getAttributes().horizontalMargin = 0.021f;
		this.getWindow().setAttributes(windowLayout);
		setContentView(R.layout.dlg_pay);
		initview();

	}
	public void initview() {

		LinearLayout liFrame = (LinearLayout)findViewById(R.id.liFrame);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)liFrame.getLayoutParams();
		// A fixed 300 pixels, not scaled by screen density.
		param.width =300;
		liFrame.setLayoutParams(param);	
		lv = (ListView) findViewById(R.id.lv_pay_item);
		setAdapter();
	}

	private void setAdapter(){
		// The first call creates and attaches the adapter; later calls reattach it and ask the
		// list to redraw.
		if(adapter == null){
			adapter = new ListAdapter();
			lv.setAdapter(adapter);		
		}else{
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onBackPressed() 
	{
		dismiss();
	};


	private class ListAdapter extends BaseAdapter{

		LayoutInflater mInflater;  
		public ListAdapter(){
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}
		@Override
		public int getCount() {
			return mapLists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View result, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a row only when no recycled view is offered, and caches its child views in
			// the tag so reuse skips findViewById.
			if (result == null) {
				result = mInflater.inflate(R.layout.item_pay, null);
				holder = new ViewHolder();
				holder.liMoneyFrame = (LinearLayout) result.findViewById(R.id.liMoneyFrame);
				holder.tvMoney = (TextView) result.findViewById(R.id.tvMoney);
				result.setTag(holder);
			} else {
				holder = (ViewHolder) result.getTag();
			}
			PayItem info = mapLists.get(position);
				holder.tvMoney.setText(info.money);
				holder.tvMoney.setTag(info.money);
				// The listener is replaced on every bind, so a recycled row reports the money of
				// its current item, read back from the tag set just above.
				holder.tvMoney.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						money = (String)v.getTag();
						isOK = true;
						payDlg.this.dismiss();
					}
					
				});
			return result;
		}
		class ViewHolder {
			LinearLayout liMoneyFrame;
			TextView  tvMoney;
		}
	}

}
