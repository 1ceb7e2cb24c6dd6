/*
 * Describes one plugin: id, version, md5, url, entrance, description, depended-on feature names
 * and capabilities. equals and hashCode use only pluginId, md5, url and version, so descriptions
 * that differ only in the other fields are equal.
 */
package com.mellario.plugin.api.bean;

public class PluginDescription {
	private final String _pluginId;
	private final int _version;
	private final String _md5;
	/**
	 * The only mutable field, and it takes part in equals and hashCode. Changing it through setUrl
	 * while the object sits in a HashSet or is a HashMap key leaves it unfindable there.
	 */
	private String _url;
	private final String _description;
	private final String[] _deptsFeature;
	private final String[] _capability;
	private final String _entrance;
	

	public PluginDescription(String pluginId, String md5, String url, String entrance,
			String description, int version, String[] deptsFeature, String[] _capability) {
		super();
		this._pluginId = pluginId;
		this._version = version;
		this._md5 = md5;
        this._url = url;
		this._description = description;
		// Both arrays are stored and returned by reference, so any change made by a holder shows
		// through every other holder.
		this._deptsFeature = deptsFeature;
		this._capability = _capability;
		this._entrance = entrance;

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
        result = prime * result + ((_pluginId == null) ? 0 : _pluginId.hashCode());
		result = prime * result + ((_md5 == null) ? 0 : _md5.hashCode());
        result = prime * result + ((_url == null) ? 0 : _url.hashCode());
		result = prime * result + _version;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PluginDescription other = (PluginDescription) obj;
        if (_pluginId == null) {
            if (other._pluginId != null) {
				return false;
			}
        } else if (!_pluginId.equals(other._pluginId)) {
            return false;
        }

		if (_md5 == null) {
			if (other._md5 != null) {
				return false;
			}
        } else if (!_md5.equals(other._md5)) {
			return false;
        }

        if (_url == null) {
            if (other._url != null) {
				return false;
			}
        } else if (!_url.equals(other._url)) {
			return false;
		}

        if (_version != other._version) {
			return false;
		}
		return true;
	}


	public String getPluginId() {
		return _pluginId;
	}

	public String[] getCapability() {
		return _capability;
	}

    public int getVersion() {
		return _version;
	}

	public String getMd5() {
		return _md5;
	}

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

	public String getDescription() {
		return _description;
	}

	public String[] getDeptsFeature() {
		return _deptsFeature;
	}

    public String getEntrance() {
        return _entrance;
    }

	@Override
	public String toString() {
        // Renders as id-version@hex-hash; for example, id "a" at version 3 prints "a-3@" followed
        // by Integer.toHexString(hashCode()). The suffix changes if setUrl alters the url.
        return new StringBuffer().append(_pluginId).append("-").append(_version).append("@")
                .append(Integer.toHexString(hashCode())).toString();

    }

}
