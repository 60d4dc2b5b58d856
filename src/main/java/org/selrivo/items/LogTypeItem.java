/*
 * A parcelable type entry read from the JSON keys type, name and typeValue, with an extra
 * typeValueString field.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class LogTypeItem extends ParceableObject {
	
	public String typeId = "";
    public String typeName = "";    
    public String typeValue = "";
    /**
     * Not set by setPropertys; it only gets a value by direct assignment or from a parcel.
     */
    public String typeValueString = "";
    
    public void setPropertys(JSONObject obj) {
    	if(obj!=null) {    	  
    		// JSON key names differ here: type fills typeId and name fills typeName.
    		typeId = MyUtil.getStrFromObj(obj.get("type"));
    		typeName = MyUtil.getStrFromObj(obj.get("name"));
    		typeValue = MyUtil.getStrFromObj(obj.get("typeValue"));
    	} 
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All four strings, including typeValueString, go out in the order the creator reads them
		// back.
		dest.writeString(typeId);
		dest.writeString(typeName);
		dest.writeString(typeValue);
		dest.writeString(typeValueString);
	}

	public static final Parcelable.Creator<LogTypeItem> CREATOR = new Parcelable.Creator<LogTypeItem>() {
		// 实现从source中创建出类的实例的功能
		@Override
		public LogTypeItem createFromParcel(Parcel source) {
			LogTypeItem info = new LogTypeItem();
			info.typeId = source.readString();
			info.typeName = source.readString();
			info.typeValue = source.readString();
			info.typeValueString = source.readString();
			return info;
		}

		// 创建指定长度的原始类型数组
		@Override
		public LogTypeItem[] newArray(int size) {
			return new LogTypeItem[size];
		}
	};
}
