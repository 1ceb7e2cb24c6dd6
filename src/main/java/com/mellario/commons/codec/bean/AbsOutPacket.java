package com.mellario.commons.codec.bean;

/**
 * 出包(发往服务器的请求)
 */
public abstract class AbsOutPacket {
}
