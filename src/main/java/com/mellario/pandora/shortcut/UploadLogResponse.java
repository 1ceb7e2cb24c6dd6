package com.mellario.pandora.shortcut;

import com.mellario.commons.codec.bean.AbsInPacket;

/**
 * 上报容器事件日志响应
 * 
 */

public class UploadLogResponse extends AbsInPacket {
	
}
