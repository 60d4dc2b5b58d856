/*
 * Holds the reply of a version check: version text, two URLs, a description, two "1"-style flags
 * and an image string, read from a parsed JSON object by setPropertys. The flags are kept as raw
 * strings and turned into booleans when read, by isUpdate and isSetRcCode, which test for exactly
 * "1". Their setters reject null and recycle resets them to empty strings, so those equals calls
 * cannot throw.
 */
package org.selrivo.items;

import org.json.simple.JSONObject;
import org.selrivo.base.MyUtil;

public class UpdateItem
{
    //当前版本信息
    private String version = "";
    //版本更新的地址
    private String url = "";
    //版本更新的说明
    private String info = "";
    //是否需要更新
    private String isUpdate = "";
    //是否设置了邀请码
    private String isSetRcCode = "";
    //版本下载的地址
    private String downloadUrl = "";
    //邀请码图片
    private String rcCodeImg = "";

    public String getRcCodeImg()
    {
        return rcCodeImg;
    }

    public void setRcCodeImg(String rcCodeImg)
    {
        this.rcCodeImg = rcCodeImg;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        if (version == null) {
            return;
        }
        this.version = version;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        if (url == null) {
            return;
        }
        this.url = url;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String url)
    {
        if (url == null) {
            return;
        }
        this.downloadUrl = url;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        if (info == null) {
            return;
        }
        this.info = info;
    }

    /**
     * Example: a stored "1" gives true; "0", "" (the default and the value after recycle) or
     * "true" give false.
     */
    public boolean isUpdate()
    {
        return isUpdate.equals("1");
    }

    public void setIsUpdate(String isUpdate)
    {
        if (isUpdate == null) {
            return;
        }
        this.isUpdate = isUpdate;
    }

    public boolean isSetRcCode()
    {
        return isSetRcCode.equals("1");
    }

    public void setIsSetRcCode(String isSetRcCode)
    {
        if (isSetRcCode == null) {
            return;
        }
        this.isSetRcCode = isSetRcCode;
    }

    /**
     * Returns the raw flag string after MyUtil.getStrFromObj, unlike isSetRcCode, which gives the
     * boolean.
     */
    public String getIsSetRcCode()
    {
        return MyUtil.getStrFromObj(isSetRcCode);
    }

    /**
     * The server key appUrl fills url and content fills info; the other keys match the field
     * names. Every value is cast to String, so a non-string JSON value throws ClassCastException.
     * A missing key leaves the field unchanged wherever its setter checks for null.
     */
    public void setPropertys(JSONObject obj)
    {
        if (obj == null) {
            return;
        }
        this.setVersion((String) obj.get("version"));
        this.setUrl((String) obj.get("appUrl"));

        this.setInfo((String) obj.get("content"));
        this.setIsSetRcCode((String) obj.get("isSetRcCode"));
        this.setIsUpdate((String) obj.get("isUpdate"));
        this.setRcCodeImg((String) obj.get("rcCodeImg"));
        this.setDownloadUrl((String) obj.get("downloadUrl"));
    }

    public void recycle()
    {
        version = "";
        url = "";
        info = "";
        isUpdate = "";
        isSetRcCode = "";
        downloadUrl = "";
    }
}
