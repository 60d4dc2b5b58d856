/*
 * An activity used as a three-entry menu: each clickMenu handler sets result code 1, 2 or 3 and
 * finishes, and a touch that no view consumes finishes it with no result set.
 */
package org.selrivo.dlg;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.star.chatuidemo.ui.BaseActivity;
import com.star.weiyoushejiao.R;

public class MenuDlg extends BaseActivity {
	public static final int RESULT_CODE_MENU1 = 1;
	public static final int RESULT_CODE_MENU2 = 2;
	public static final int RESULT_CODE_MENU3 = 3;
	TextView tvMenu1, tvMenu2, tvMenu3;
	int menuType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu);
		// Defaults to 0 when the extra is absent; only type 0 fills the three labels (edit group,
		// delete group, group member list).
		menuType = getIntent().getIntExtra("menuType", 0);
		initView();
	}

	private void initView() {
		tvMenu1 = (TextView)findViewById(R.id.tvMenu1);
		tvMenu2 = (TextView)findViewById(R.id.tvMenu2);
		tvMenu3 = (TextView)findViewById(R.id.tvMenu3);
		
		if (menuType == 0) {
			tvMenu1.setText("编辑群");
			tvMenu2.setText("删除群");
			tvMenu3.setText("群成员列表");
		} 
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true to consume the touch after finishing.
		finish();
		return true;
	} 
	
	public void clickMenu1(View view) {
		setResult(RESULT_CODE_MENU1);
		finish();
	}
	
	public void clickMenu2(View view) {
		setResult(RESULT_CODE_MENU2);
		finish();		
	}

	public void clickMenu3(View view) {
		setResult(RESULT_CODE_MENU3);
		finish();		
	}
}
