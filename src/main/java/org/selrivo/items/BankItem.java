/*
 * A parcelable bank record with an id and a name, filled from a JSON object or rebuilt from a
 * parcel.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class BankItem extends ParceableObject {
	public String bankId = "";
    public String bankName = "";
    
    /**
     * A null object leaves both fields at their empty defaults.
     */
    public void setPropertys(JSONObject obj) {
    	if(obj!=null) {
	    	  bankId = MyUtil.getStrFromObj(obj.get("bankId"));
	    	  bankName = MyUtil.getStrFromObj(obj.get("bankName"));    
    	} 
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in createFromParcel: id, then name.
		dest.writeString(bankId);
		dest.writeString(bankName);
	}

	public static final Parcelable.Creator<BankItem> CREATOR = new Parcelable.Creator<BankItem>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public BankItem createFromParcel(Parcel source) {
			BankItem info = new BankItem();
			info.bankId = source.readString();
			info.bankName = source.readString();
			return info;
		}

		// 创建指定长度的原始类型数组
		@Override
		public BankItem[] newArray(int size) {
			return new BankItem[size];
		}
	};
}
