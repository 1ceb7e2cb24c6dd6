/*
 * Reply to CheckShortCutReq, read only through getters after the codec fills the TLV-tagged
 * fields. The status says whether to create shortcuts, the name list says which ones, and the
 * delay says how long after first boot creation may begin.
 */
package com.mellario.pandora.shortcut;

import com.mellario.commons.codec.bean.AbsInPacket;
import com.mellario.commons.codec.bean.annotation.ClassAttribute;
import com.mellario.commons.codec.bean.tlv.annotation.TLVAttribute;

import java.util.ArrayList;

/**
 * 
 * @Description: 检查创建快捷方式接口响应信息
 */
public class CheckShortCutResp extends AbsInPacket {

    /**
     * 创建快捷方方式操作类型 0 不处理 1 创建
     */
    @TLVAttribute(tag = 41910201, description = "快捷方式操作类型")
    private int shortCutStatus = 0;

    /**
     * 需要开启的入口的名字
     */
    @ClassAttribute(clazz = String.class)
    @TLVAttribute(tag = 41910202, description = "需要开启的入口的名字")
    private ArrayList<String> appNames;

    /**
     * 创建快捷入口延后时间
     */
    @TLVAttribute(tag = 41910203, description = "创建快捷入口延后时间")
    private Long createDelayTime;

    /**
     * CreateShortCutSupport acts only on 1, and any other value, including the default 0, just
     * records the check time.
     */
    public int getShortCutStatus() {
        return shortCutStatus;
    }

    /**
     * The list is null until the codec fills it, and the caller checks for that before iterating.
     */
    public ArrayList<String> getAppNames() {
        return appNames;
    }
    
    /**
     * Milliseconds added to the stored first boot time to decide whether creation may start. The
     * caller unboxes it directly.
     */
    public Long getCreateDelayTime() {
		return createDelayTime;
	}
    
	@Override
	public String toString() {
		return "CheckShortCutResp [shortCutStatus=" + shortCutStatus
				+ ", appnames=" + appNames + ", createDelayTime="
				+ createDelayTime + "]";
	}

}
