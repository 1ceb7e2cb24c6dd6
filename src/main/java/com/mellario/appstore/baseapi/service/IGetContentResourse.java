package com.mellario.appstore.baseapi.service;

/**
 * Resolves a resource id from a resource name and type.
 */
public interface IGetContentResourse {
    /**
     * for appstore get content resourse
     */
    int getResourceIdByName(String name, String type);

}
