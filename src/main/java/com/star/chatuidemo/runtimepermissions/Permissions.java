package com.star.chatuidemo.runtimepermissions;

/**
 * 授权
 */
enum Permissions {
    /**
     * 已授权
     */
    GRANTED,

    /**
     * 拒绝
     */
    DENIED,

    /**
     * 发现未在安装包中申请该权限（程序异常）
     */
    NOT_FOUND;

}
