/*
 * Holds one group member's id, name, icon, two status strings and three role flags. setPropertys
 * fills it from a parsed JSON object, and it is copied through a Parcel by writeToParcel and
 * CREATOR. The string fields are public and assigned directly. The flags are private and set only
 * through their overloaded setters, whose String forms map the server's "1" to true. writeToParcel
 * and createFromParcel must handle the same fields in the same order, because a Parcel is read
 * back by position.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

/**
 * 群成员信息
 * 
 */
public class MemberItem extends ParceableObject
{
    //成员ID
    public String userIdx = "";
    //成员昵称
    public String userName = "";
    //成员头像
    public String userIcon = "";
    public String shStatus = "";
    public String userCtType = "";

    //判断是否是管理员
    private boolean isManager = false;
    //判断是否是财务员
    private boolean isFinance = false;
    private boolean isAdmin = false;

    public boolean isManager()
    {
        return isManager;
    }

    public void setIsManager(boolean isManager)
    {
        this.isManager = isManager;
    }

    /**
     * Null leaves the flag unchanged, so a missing JSON key keeps the earlier value. Any text
     * other than exactly "1" (for example "0", "true" or " 1") gives false.
     */
    public void setIsManager(String isManager)
    {
        if(isManager == null){
            return;
        }
        if (isManager.equals("1")) {
            this.isManager = true;
        } else {
            this.isManager = false;
        }
    }

    public boolean isFinance()
    {
        return isFinance;
    }

    public void setIsFinance(boolean isFinance)
    {
        this.isFinance = isFinance;
    }

    public void setIsFinance(String isFinance)
    {
        if(isFinance == null){
            return;
        }
        if (isFinance.equals("1")) {
            this.isFinance = true;
        } else {
            this.isFinance = false;
        }
    }

    public boolean isAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin)
    {
        this.isAdmin = isAdmin;
    }

    public void setIsAdmin(String isAdmin)
    {
        if(isAdmin == null){
            return;
        }
        if (isAdmin.equals("1")) {
            this.isAdmin = true;
        } else {
            this.isAdmin = false;
        }
    }

    public void setShStatus(String shStatus)
    {
        this.shStatus = shStatus;
    }

    /**
     * A null object does nothing, so the fields keep their defaults or earlier values. The three
     * flags are cast to String, so their JSON values must be strings or absent; a JSON number such
     * as 1 would throw ClassCastException rather than map to true.
     */
    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        // The JSON key is userId while the field is userIdx.
        this.userIdx = MyUtil.getStrFromObj(obj.get("userId"));
        this.userName = MyUtil.getStrFromObj(obj.get("userName"));
        this.userIcon = MyUtil.getStrFromObj(obj.get("userIcon"));
        this.shStatus = MyUtil.getStrFromObj(obj.get("shStatus"));
        this.userCtType = MyUtil.getStrFromObj(obj.get("userCtType"));
        this.setIsManager((String) obj.get("isManager"));
        this.setIsFinance((String) obj.get("isFinance"));
        this.setIsAdmin((String) obj.get("isAdmin"));
    }

    public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>()
    {

        @Override
        public MemberItem createFromParcel(Parcel in)
        {
            MemberItem info = new MemberItem();
            // Reads in exactly the order writeToParcel writes; swapping two lines in either method
            // would silently put each value into the wrong field.
            info.userIdx = in.readString();
            info.userName = in.readString();
            info.userIcon = in.readString();
            info.shStatus = in.readString();
            info.userCtType = in.readString();
            return info;
        }

        @Override
        public MemberItem[] newArray(int size)
        {
            return new MemberItem[size];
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
        dest.writeString(userIdx);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeString(shStatus);
        dest.writeString(userCtType);
    }

}
