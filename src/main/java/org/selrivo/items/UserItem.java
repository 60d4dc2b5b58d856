/*
 * Holds a user's profile and account state: ids and names, passwords, token, contact data, balance
 * strings, invite-code data, and friend and display flags. All fields are private. setPropertys
 * reads a parsed JSON object and routes each value through its setter; most setters ignore null,
 * so absent keys keep earlier values. recycle resets the fields so the object can be filled again.
 * writeToParcel and CREATOR copy sixteen string fields in one fixed order. userSex is stored as a
 * boolean and isShowMoney as a "0"/"1" string, and both are read back through their getters.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;

/**
 * 用户自己的信息
 * 
 */
public class UserItem extends ParceableObject
{

    //用户的Id
    private String userIdx = "";
    //账号昵称
    private String userName = "";
    private String userEName = "";//英文名字
    //用户的密码
    private String userPass = "";
    //用户的支付密码
    private String payPass = "";
    //用户的头像
    private String userIcon = "";
    //用户登录成后的令牌
    private String oauthToken = "";
    //用户的手机号
    private String userPhone = "";
    //用户的性别
    private boolean userSex = true;
    //用户的签名
    private String userDesc = "";
    //用户的真实金额
    private String realMoney = "";
    //用户的锁定金额
    private String lockMoney = "";
    //用户的状态
    private String status = "";
    //自己的邀请码
    private String rcCode = "";
    //邀请码的数量
    private String rcCount = "";
    /**
     * Raw string from the JSON key userCtType, stored without interpretation.
     */
    private String userCtType = "";
    //好友状态
    private String fStatus = "-1";
    //是否显示余额（0否 1是）
    private String isShowMoney = "0";
    //用户的备注
    private String userRemark = "";

    public String getUserRemark()
    {
        return userRemark;
    }

    /**
     * Stores the value as given, null included. setPropertys therefore replaces the remark with
     * null when the JSON has no userRemark key.
     */
    public void setUserRemark(String userRemark)
    {
        this.userRemark = userRemark;
    }

    public String getRCcode()
    {
        return rcCode;
    }

    /**
     * Null is ignored, so the invite code stays as it was. The same rule holds for every String
     * setter in this class except setUserRemark.
     */
    public void setRCcode(String rcCode)
    {
        if (rcCode == null) {
            return;
        }
        this.rcCode = rcCode;
    }

    public String getRCcount()
    {
        return rcCount;
    }

    public void setRCcount(String rcCount)
    {
        if (rcCount == null) {
            return;
        }
        this.rcCount = rcCount;
    }

    public String getUserIdx()
    {
        return userIdx;
    }

    public void setUserIdx(String userIdx)
    {
        if (userIdx == null) {
            return;
        }
        this.userIdx = userIdx;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        if (userName == null) {
            return;
        }
        this.userName = userName;
    }

    public String getUserEName()
    {
        return userEName;
    }

    public void setUserEName(String userEName)
    {
        if (userEName == null) {
            return;
        }
        this.userEName = userEName;
    }

    public String getUserPass()
    {
        return userPass;
    }

    public void setUserPass(String userPass)
    {
        if (userPass == null) {
            return;
        }
        this.userPass = userPass;
    }

    public String getPayPass()
    {
        return payPass;
    }

    public void setPayPass(String payPass)
    {
        if (payPass == null) {
            return;
        }
        this.payPass = payPass;
    }

    public String getUserIcon()
    {
        return userIcon;
    }

    public void setUserIcon(String userIcon)
    {
        if (userIcon == null) {
            return;
        }
        this.userIcon = userIcon;
    }

    public String getOauthToken()
    {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken)
    {
        if (oauthToken == null) {
            return;
        }
        this.oauthToken = oauthToken;
    }

    public String getUserPhone()
    {
        return userPhone;
    }

    public void setUserPhone(String userPhone)
    {
        if (userPhone == null) {
            return;
        }
        this.userPhone = userPhone;
    }

    public boolean getUserSex()
    {
        return userSex;
    }

    public void setUserSex(boolean userSex)
    {
        this.userSex = userSex;
    }

    /**
     * Exactly "1" sets true; any other string, such as "0" or "2", sets false. Null keeps the
     * current value, which starts as true.
     */
    public void setUserSex(String userSex)
    {
        if (userSex == null) {
            return;
        }
        if (userSex.equals("1")) {
            this.userSex = true;
        } else {
            this.userSex = false;
        }
    }

    /**
     * Returns the raw string from the JSON key isFriend; it is "-1" until set, and again after
     * recycle.
     */
    public String getfStatus()
    {
        return fStatus;
    }

    public void setfStatus(String fStatus)
    {
        if (fStatus == null) {
            return;
        }
        this.fStatus = fStatus;
    }

    public String getUserDesc()
    {
        return userDesc;
    }

    public void setUserDesc(String userDesc)
    {
        if (userDesc == null) {
            return;
        }
        this.userDesc = userDesc;
    }

    /**
     * The amount is kept as the server string; no number parsing happens in this class.
     */
    public String getRealMoney()
    {
        return realMoney;
    }

    public void setRealMoney(String realMoney)
    {
        if (realMoney == null) {
            return;
        }
        this.realMoney = realMoney;
    }

    public String getLockMoney()
    {
        return lockMoney;
    }

    public void setLockMoney(String lockMoney)
    {
        if (lockMoney == null) {
            return;
        }
        this.lockMoney = lockMoney;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        if (status == null) {
            return;
        }
        this.status = status;
    }

    /**
     * True only when the stored string is exactly "1"; the default "0" and any other value read as
     * false. The setter's null check keeps the field non-null, so equals cannot throw.
     */
    public boolean isShowMoney()
    {
        return isShowMoney.equals("1");
    }

    public void setShowMoney(String isShowMoney)
    {
        if (isShowMoney == null) {
            return;
        }
        this.isShowMoney = isShowMoney;
    }

    public String getUserCtType()
    {
        return userCtType;
    }

    public void setUserCtType(String userCtType)
    {
        if (userCtType == null) {
            return;
        }
        this.userCtType = userCtType;
    }

    /**
     * Several JSON keys differ from the field names: pyName fills userEName, payPwd fills payPass,
     * phone fills userPhone, frozenMoney fills lockMoney, and isFriend fills fStatus. userPass is
     * not read here. Every value is cast to String, so a JSON number or boolean under any key
     * throws ClassCastException. A null object changes nothing.
     */
    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        setUserIdx((String) obj.get("userId"));
        setUserName((String) obj.get("userName"));
        setUserEName((String) obj.get("pyName"));//英文名字
        setUserIcon((String) obj.get("userIcon"));
        setPayPass((String) obj.get("payPwd"));
        setOauthToken((String) obj.get("oauthToken"));
        setUserPhone((String) obj.get("phone"));
        setUserSex((String) obj.get("sex"));
        setUserDesc((String) obj.get("userDesc"));
        setRealMoney((String) obj.get("realMoney"));
        setLockMoney((String) obj.get("frozenMoney"));
        setStatus((String) obj.get("status"));
        setRCcode((String) obj.get("rcCode"));
        setRCcount((String) obj.get("rcCount"));
        setfStatus((String) obj.get("isFriend"));
        setShowMoney((String) obj.get("isShowMoney"));
        setUserCtType((String) obj.get("userCtType"));
        setUserRemark((String) obj.get("userRemark"));
    }

    /**
     * Sets the fields back to initial values so the same object can be filled again; fStatus goes
     * back to "-1" and isShowMoney to "0".
     */
    public void recycle()
    {
        userIdx = "";
        userName = "";
        userIcon = "";
        oauthToken = "";
        payPass = "";
        userPhone = "";
        userSex = true;
        userDesc = "";
        realMoney = "";
        lockMoney = "";
        status = "";
        rcCode = "";
        rcCount = "";
        fStatus = "-1";
        isShowMoney = "0";
        userCtType = "0";
        userRemark = "";
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild a UserItem from a Parcel.
     */
    public static final Parcelable.Creator<UserItem> CREATOR = new Parcelable.Creator<UserItem>()
    {

        @Override
        public UserItem createFromParcel(Parcel in)
        {
            UserItem info = new UserItem();
            // Reads the sixteen strings in the exact order writeToParcel writes them. A field
            // added, removed or moved in one method must change the same way in the other, or
            // every later value lands in the wrong field.
            info.userIdx = in.readString();
            info.userName = in.readString();
            info.userEName = in.readString();
            info.userPass = in.readString();
            info.payPass = in.readString();
            info.userIcon = in.readString();
            info.oauthToken = in.readString();
            info.userPhone = in.readString();
            info.userDesc = in.readString();
            info.realMoney = in.readString();
            info.lockMoney = in.readString();
            info.status = in.readString();
            info.rcCode = in.readString();
            info.rcCount = in.readString();
            info.fStatus = in.readString();
            info.userRemark = in.readString();
            return info;
        }

        @Override
        public UserItem[] newArray(int size)
        {
            return new UserItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(userIdx);
        dest.writeString(userName);
        dest.writeString(userEName);
        dest.writeString(userPass);
        dest.writeString(payPass);
        dest.writeString(userIcon);
        dest.writeString(oauthToken);
        dest.writeString(userPhone);
        dest.writeString(userDesc);
        dest.writeString(realMoney);
        dest.writeString(lockMoney);
        dest.writeString(status);
        dest.writeString(rcCode);
        dest.writeString(rcCount);
        dest.writeString(fStatus);
        dest.writeString(userRemark);
    }

}
