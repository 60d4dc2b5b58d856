/*
 * Holds one record with an id, a type, the user, an amount, a set of account details, and the
 * request and response dates, status and reason, all kept as strings. setPropertys copies each
 * value from a parsed JSON object under a key equal to the field name. writeToParcel and CREATOR
 * copy all fifteen fields in one fixed order so the object can cross a Parcel. Nothing here checks
 * or parses the values; amounts and dates stay as the server sent them.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class TixianItem extends ParceableObject
{

    public String txId = "";
    public String txType = "";
    public String userId = "";
    public String money = "";

    /**
     * Three groups of account fields, prefixed ub, uw and uz. This class fills and parcels every
     * one of them regardless of txType.
     */
    public String ubId = "";
    public String ubBankName = "";
    public String ubAccName = "";
    public String ubAccNumber = "";
    public String uwAccNumber = "";
    public String uzAccName = "";
    public String uzAccNumber = "";

    public String reqDate = "";
    public String status = "";
    public String reason = "";
    public String resDate = "";

    /**
     * A null object leaves every field as it was; otherwise all fifteen fields are overwritten
     * from the keys of the same name.
     */
    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        this.txId = MyUtil.getStrFromObj(obj.get("txId"));
        this.txType = MyUtil.getStrFromObj(obj.get("txType"));
        this.userId = MyUtil.getStrFromObj(obj.get("userId"));
        this.money = MyUtil.getStrFromObj(obj.get("money"));

        this.ubId = MyUtil.getStrFromObj(obj.get("ubId"));
        this.ubBankName = MyUtil.getStrFromObj(obj.get("ubBankName"));
        this.ubAccName = MyUtil.getStrFromObj(obj.get("ubAccName"));
        this.ubAccNumber = MyUtil.getStrFromObj(obj.get("ubAccNumber"));
        this.uwAccNumber = MyUtil.getStrFromObj(obj.get("uwAccNumber"));
        this.uzAccName = MyUtil.getStrFromObj(obj.get("uzAccName"));
        this.uzAccNumber = MyUtil.getStrFromObj(obj.get("uzAccNumber"));

        this.reqDate = MyUtil.getStrFromObj(obj.get("reqDate"));
        this.status = MyUtil.getStrFromObj(obj.get("status"));
        this.reason = MyUtil.getStrFromObj(obj.get("reason"));
        this.resDate = MyUtil.getStrFromObj(obj.get("resDate"));

    }

    public static final Parcelable.Creator<TixianItem> CREATOR = new Parcelable.Creator<TixianItem>()
    {

        @Override
        public TixianItem createFromParcel(Parcel in)
        {
            TixianItem info = new TixianItem();

            // Reads in the exact order of writeToParcel: four header fields, seven account fields,
            // then the four request and response fields. Adding a field means adding it at the
            // same position in both methods.
            info.txId = in.readString();
            info.txType = in.readString();
            info.userId = in.readString();
            info.money = in.readString();

            info.ubId = in.readString();
            info.ubBankName = in.readString();
            info.ubAccName = in.readString();
            info.ubAccNumber = in.readString();
            info.uwAccNumber = in.readString();
            info.uzAccName = in.readString();
            info.uzAccNumber = in.readString();

            info.reqDate = in.readString();
            info.status = in.readString();
            info.reason = in.readString();
            info.resDate = in.readString();

            return info;
        }

        @Override
        public TixianItem[] newArray(int size)
        {
            return new TixianItem[size];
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
        dest.writeString(txId);
        dest.writeString(txType);
        dest.writeString(userId);
        dest.writeString(money);

        dest.writeString(ubId);
        dest.writeString(ubBankName);
        dest.writeString(ubAccName);
        dest.writeString(ubAccNumber);
        dest.writeString(uwAccNumber);
        dest.writeString(uzAccName);
        dest.writeString(uzAccNumber);

        dest.writeString(reqDate);
        dest.writeString(status);
        dest.writeString(reason);
        dest.writeString(resDate);
    }
}
