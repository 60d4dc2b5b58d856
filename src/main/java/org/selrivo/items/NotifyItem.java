/*
 * Holds one notice's id, title, content and time as strings, filled from a parsed JSON object and
 * passed between Android components as a Parcelable. setPropertys ignores a null object.
 * writeToParcel and CREATOR move the four fields in one fixed order, which both sides must keep.
 */
package org.selrivo.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class NotifyItem extends ParceableObject
{
    //消息的id
    public String id = "";
    //消息的标题
    public String title = "";
    //消息的内容
    public String content = "";
    //消息的时间
    public String regTime = "";

    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        this.id = MyUtil.getStrFromObj(obj.get("id"));
        this.title = MyUtil.getStrFromObj(obj.get("title"));
        this.content = MyUtil.getStrFromObj(obj.get("content"));
        this.regTime = MyUtil.getStrFromObj(obj.get("regTime"));
    }

    public static final Parcelable.Creator<NotifyItem> CREATOR = new Parcelable.Creator<NotifyItem>()
    {

        @Override
        public NotifyItem createFromParcel(Parcel in)
        {
            NotifyItem info = new NotifyItem();
            // Field order here must match writeToParcel: id, title, content, regTime.
            info.id = in.readString();
            info.title = in.readString();
            info.content = in.readString();
            info.regTime = in.readString();
            return info;
        }

        @Override
        public NotifyItem[] newArray(int size)
        {
            return new NotifyItem[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero tells the Parcelable framework that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(regTime);
    }

}
