/*
 * A dialog that shows the money values of a PayItem list on a non-cyclic wheel and reports the
 * chosen value back through public fields. The caller fills mPayListInfo, shows the dialog, and
 * after dismissal reads isOK and mMoney; onCreate builds the views and then copies the list into
 * the wheel once. OK writes the selected item's money into mMoney and sets isOK, while Cancel
 * clears isOK; back press dismisses without touching either.
 */
package org.selrivo.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.star.weiyoushejiao.R;

import java.util.ArrayList;

import org.selrivo.base.MyUtil;
import org.selrivo.items.PayItem;

import widget.OnWheelChangedListener;
import widget.OnWheelScrollListener;
import widget.WheelView;
import widget.adapters.ArrayWheelAdapter;

public class DlgPayList extends Dialog implements View.OnClickListener, OnWheelChangedListener{
	private Context context = null;
	private WheelView mViewPay;
	/**
	 * Fill this before the dialog is first shown: onCreate calls updatePayDatas once, and later
	 * changes are not pushed to the wheel.
	 */
	public ArrayList<PayItem> mPayListInfo = new ArrayList<PayItem>();
	/**
	 * Holds the raw money string of the chosen item, without the suffix the wheel shows; it stays
	 * empty unless OK finds a valid index.
	 */
	public String mMoney = "";
	public boolean isOK = false;
	
	public DlgPayList(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// A zero ARGB color is fully transparent, so only the layout's own frame is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dlg_paylist);
		initViews();
		updatePayDatas();
	}

	private void initViews() {
		LinearLayout liFrame = (LinearLayout)findViewById(R.id.liFrame);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)liFrame.getLayoutParams();
		
		// Stretches the frame to the width MyUtil.getDisPlayWidth reports for this context.
		param.width = MyUtil.getDisPlayWidth(context);
		liFrame.setLayoutParams(param);	
		mViewPay = (WheelView)findViewById(R.id.idPay);
		mViewPay.setCyclic(false);
		mViewPay.setVisibleItems(5);
		mViewPay.addScrollingListener(new OnWheelScrollListener()
		{	

			@Override
			public void onScrollingStarted(WheelView wheel) {}

			@Override
			public void onScrollingFinished(WheelView wheel) {		
				if( wheel.getCurrentItem()>=0 )
					if((mPayListInfo!=null) && (mPayListInfo.size()>wheel.getCurrentItem()))
					{
					}
			}
			
		}
		);	
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int id = mViewPay.getCurrentItem();
				// The bounds check keeps an empty or shorter list from throwing; in that case
				// mMoney keeps its previous value but isOK still becomes true.
				if((mPayListInfo!=null) && (mPayListInfo.size()>id) && (id>=0))
				{
					mMoney = mPayListInfo.get(id).money;
				}
				isOK = true;
				dismiss();
			}
			
		}
		);	
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isOK = false;
				dismiss();
			}
			
		}
		);	
	}

	private void updatePayDatas() {
		try
		{
			if(mPayListInfo!=null && mPayListInfo.size()>0)
			{
				String[] mMoneys = new String[mPayListInfo.size()];
				for(int i=0; i<mPayListInfo.size(); i++)
				{
					// Each label is the money string plus the 元 suffix, e.g. "30" becomes "30元".
					mMoneys[i] = mPayListInfo.get(i).money+"元";
				}
				mViewPay.setViewAdapter(new ArrayWheelAdapter<String>(context, mMoneys));
			}
			else
			{
				// With no items the wheel still gets a one-slot adapter whose only entry is null.
				String[] mMoneys = new String[1];
				mViewPay.setViewAdapter(new ArrayWheelAdapter<String>(context, mMoneys));
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Dismisses without setting isOK, so it keeps whatever value it had, false on a fresh
		// dialog.
		dismiss();
	};

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		
	}
}
