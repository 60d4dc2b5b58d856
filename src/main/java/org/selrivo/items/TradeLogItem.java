/*
 * Holds one trade record: id, amount, description and date as strings, plus a boolean state taken
 * from the JSON key mnInOut. It is filled by setPropertys and passed as a Parcelable through
 * writeToParcel and CREATOR, which must agree on field order.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class TradeLogItem extends ParceableObject
{

    //记录Id
    public String logId = "";
    //交易金额
    public String money = "";
    //交易说明
    public String title = "";
    //交易日期
    public String logDate = "";

    //交易信息的状态
    private boolean state = false;

    public boolean getState()
    {
        return state;
    }

    public void setState(boolean state)
    {
        this.state = state;
    }

    /**
     * Maps exactly "1" to true and any other string to false. Null keeps the current state, which
     * starts as false.
     */
    public void setState(String state)
    {
        if (state == null) {
            return;
        }
        if (state.equals("1")) {
            this.state = true;
        } else {
            this.state = false;
        }
    }

    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        this.logId = MyUtil.getStrFromObj(obj.get("logId"));
        this.money = MyUtil.getStrFromObj(obj.get("money"));
        this.title = MyUtil.getStrFromObj(obj.get("title"));
        this.logDate = MyUtil.getStrFromObj(obj.get("logDate"));
        // The state comes from the key mnInOut, not from a key named state. The cast needs a JSON
        // string; a JSON number would throw ClassCastException.
        this.setState((String) obj.get("mnInOut"));
    }

    public static final Parcelable.Creator<TradeLogItem> CREATOR = new Parcelable.Creator<TradeLogItem>()
    {

        @Override
        public TradeLogItem createFromParcel(Parcel in)
        {
            TradeLogItem info = new TradeLogItem();
            // Order must match writeToParcel: logId, money, title, logDate.
            info.logId = in.readString();
            info.money = in.readString();
            info.title = in.readString();
            info.logDate = in.readString();
            return info;
        }

        @Override
        public TradeLogItem[] newArray(int size)
        {
            return new TradeLogItem[size];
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
        dest.writeString(logId);
        dest.writeString(money);
        dest.writeString(title);
        dest.writeString(logDate);
    }

}
