/*
 * Holds one saved bank account of the user: an id, a type, three account-number strings, a default
 * marker and a bank name, all kept as strings. setPropertys fills them from a parsed JSON object
 * under keys equal to the field names. writeToParcel and CREATOR copy all seven fields in one
 * fixed order so the object can cross a Parcel.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

/**
 * 用户的银行卡账户信息
 * 
 */
public class UserBankItem extends ParceableObject
{

    public String ubId = "";
    public String txType = "";
    public String ubAccNumber = "";
    public String uwAccNumber = "";
    public String uzAccNumber = "";
    /**
     * Kept as the raw string from the server; this class does not turn it into a boolean.
     */
    public String isDefault = "";
    public String bankName = "";

    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        this.ubId = MyUtil.getStrFromObj(obj.get("ubId"));
        this.txType = MyUtil.getStrFromObj(obj.get("txType"));
        this.ubAccNumber = MyUtil.getStrFromObj(obj.get("ubAccNumber"));
        this.uwAccNumber = MyUtil.getStrFromObj(obj.get("uwAccNumber"));
        this.uzAccNumber = MyUtil.getStrFromObj(obj.get("uzAccNumber"));
        this.isDefault = MyUtil.getStrFromObj(obj.get("isDefault"));
        this.bankName = MyUtil.getStrFromObj(obj.get("bankName"));
    }

    public static final Parcelable.Creator<UserBankItem> CREATOR = new Parcelable.Creator<UserBankItem>()
    {

        @Override
        public UserBankItem createFromParcel(Parcel in)
        {
            UserBankItem info = new UserBankItem();
            // Must read in the order writeToParcel writes: ubId, txType, ubAccNumber, uwAccNumber,
            // uzAccNumber, isDefault, bankName.
            info.ubId = in.readString();
            info.txType = in.readString();
            info.ubAccNumber = in.readString();
            info.uwAccNumber = in.readString();
            info.uzAccNumber = in.readString();
            info.isDefault = in.readString();
            info.bankName = in.readString();
            return info;
        }

        @Override
        public UserBankItem[] newArray(int size)
        {
            return new UserBankItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(ubId);
        dest.writeString(txType);
        dest.writeString(ubAccNumber);
        dest.writeString(uwAccNumber);
        dest.writeString(uzAccNumber);
        dest.writeString(isDefault);
        dest.writeString(bankName);
    }

}
