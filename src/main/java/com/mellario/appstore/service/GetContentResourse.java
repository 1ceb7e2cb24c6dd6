package com.mellario.appstore.service;

import com.mellario.appstore.baseapi.service.IGetContentResourse;
import com.mellario.gamecenter.service.ResourceIdProvider;

/**
 * 按名字查本应用的资源ID, 与游戏中心的ResourceIdProvider相同
 */
public class GetContentResourse extends ResourceIdProvider implements IGetContentResourse {
}
