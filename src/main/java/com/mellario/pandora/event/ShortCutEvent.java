package com.mellario.pandora.event;

/**
 * @Description:
 * 准备创建快捷入口时发送此事件
 */
public class ShortCutEvent {

}
