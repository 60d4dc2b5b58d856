package com.easemob.redpacketui.utils;

/**
 * Description: Demo红包常量
 * <br></br>
 */
public class MyRedPackeContant {

    //红包消息
    public static final String HONGBAO = "Hongbao";

    //自定义红包类型
    public static final String HB_TIS = "HongbaoTis";

    //转账消息
    public static final String TRADE = "Zhuanzhang";

    //群主所有群成员领取红包的消息
    public static final String GROUP_TIS = "GroupTis";

    //自动领取红包
    public static final String AUTO_HB = "AutoHB";
}
