package com.mellario.commons.codec.bean;

/**
 * 入包(服务器的响应), 子类须有无参构造方法
 */
public abstract class AbsInPacket {
}
