/*
 * Immutable value pairing a feature name with an integer version. Two instances are equal only
 * when name and version both match, and null names count as equal to each other.
 */
package com.mellario.plugin.api.bean;

public class FeatureDescription {
	private final String _featureName;
	private final int _version;

	public FeatureDescription(String featureName, int version) {
		super();
		this._featureName = featureName;
		this._version = version;
	}

	@Override
	public String toString() {
		return "FeatureDescription [_featureName=" + _featureName
				+ ", _version=" + _version + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
        // A null name contributes 0, matching equals. For example ("x",1) and ("x",2) differ by
        // exactly 1, because version is added in the last step.
        result = prime * result + ((_featureName == null) ? 0 : _featureName.hashCode());
		result = prime * result + _version;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FeatureDescription other = (FeatureDescription) obj;
        if (_featureName == null) {
            if (other._featureName != null)
				return false;
        } else if (!_featureName.equals(other._featureName))
            return false;
        if (_version != other._version)
			return false;
		return true;
	}
	
    public String getFeatureName() {
        return _featureName;
    }
    
    public int getFeatureVersion(){
    	return _version;
    }
}
