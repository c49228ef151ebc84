package com.ralradex.push.core;

/**
 * Description：定义枚举类型
 */
public enum JodoPushRegisterType {
    /** 原生通知 */
    notification,
    /** 透传状态 */
    passThrough,
    /** 通知与透传 */
    all
}
