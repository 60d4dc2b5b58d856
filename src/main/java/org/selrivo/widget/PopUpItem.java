package org.selrivo.widget;

public class PopUpItem {
	public String title = "";
	
	/**
	 * 0 or below means no icon.
	 */
	public int drawbleId = 0;
	public String tag = ""; 
	 
	/**
	 * 弹出窗口实体类
	 * @param title 标题
	 * @param drawbleId 标题前的图标ID
	 * @param tag 标识
	 */
	public PopUpItem(String title, int drawbleId,String tag) {
		this.title = title;
		this.drawbleId = drawbleId;
		// Null becomes "", so tag comparisons never see null.
		this.tag = (tag == null)? "":tag;
	}
}
