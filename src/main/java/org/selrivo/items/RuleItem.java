/*
 * Holds one rule's id, name, value and amount as strings read from a parsed JSON object, and
 * implements Parcelable so it can be passed through a Parcel.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class RuleItem extends ParceableObject
{
    public String ruleId = "";
    public String ruleName = "";
    public String ruleValue = "";
    public String ruleMoney = "";

    /**
     * A null object is ignored. Otherwise each key is looked up under the same name as its field
     * and converted through MyUtil.getStrFromObj.
     */
    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        this.ruleId = MyUtil.getStrFromObj(obj.get("ruleId"));
        this.ruleName = MyUtil.getStrFromObj(obj.get("ruleName"));
        this.ruleValue = MyUtil.getStrFromObj(obj.get("ruleValue"));
        this.ruleMoney = MyUtil.getStrFromObj(obj.get("ruleMoney"));
    }

    public static final Parcelable.Creator<RuleItem> CREATOR = new Parcelable.Creator<RuleItem>()
    {

        @Override
        public RuleItem createFromParcel(Parcel in)
        {
            RuleItem info = new RuleItem();
            // Same four fields, in the same order as writeToParcel writes them.
            info.ruleId = in.readString();
            info.ruleName = in.readString();
            info.ruleValue = in.readString();
            info.ruleMoney = in.readString();
            return info;
        }

        @Override
        public RuleItem[] newArray(int size)
        {
            return new RuleItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(ruleId);
        dest.writeString(ruleName);
        dest.writeString(ruleValue);
        dest.writeString(ruleMoney);
    }

}
