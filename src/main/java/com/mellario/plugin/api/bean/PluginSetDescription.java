/*
 * Holds a whole plugin set: plugin and API plugin descriptions, the main entrance, common feature
 * names, an integer version and bizVersion. Only bizVersion can change after construction.
 */
package com.mellario.plugin.api.bean;

public class PluginSetDescription {
	private PluginDescription[] _plugins;

	private ApiPluginDescription[] _bizApiPlugins;
	
	private MainEntranceDescription _mainEntrance;
	
	private String[] _commonFeatures;
	
	private int _version;
	
	private String _bizVersion;

	public PluginSetDescription(PluginDescription[] plugins, ApiPluginDescription[] bizApiPlugins, 
	                            MainEntranceDescription mainEntrance, String[] commonFeatures, 
			                    int version, String bizVersion) {
		super();
		// Arrays are kept and returned as the same references, so callers can change them after
		// construction. No equals or hashCode is defined, so instances compare by identity.
		this._plugins = plugins;
		this._bizApiPlugins = bizApiPlugins;
		this._mainEntrance = mainEntrance;
		this._commonFeatures = commonFeatures;
		this._version = version;
		this._bizVersion = bizVersion;
	}

	public MainEntranceDescription getEntranceplugin() {
		return _mainEntrance;
	}
	
	public PluginDescription[] getPlugins() {
		return _plugins;
	}

	public String[] getCommonFeatures() {
		return _commonFeatures;
	}

	public int getVersion(){
		return _version;
	}
	
    public ApiPluginDescription[] getApiPlugins() {
        return _bizApiPlugins;
    }
    
    public String getBizVersion(){
    	return _bizVersion;
    }
    
    public void setBizVersion(String bizVersion){
    	this._bizVersion = bizVersion;
    }

}
