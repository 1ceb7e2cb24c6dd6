package com.mellario.pandora;

import com.mellario.plugin.api.util.FeatureRegistryHolder;
import com.mellario.plugin.impl.FeatureRegistryImpl;
import com.mellario.plugin.impl.StandInPluginApplication;

import java.io.IOException;

/**
 * PandoraPluginApplication as a device runs a developer's build of it: the package carries the
 * developer certificate before onCreate, and manifest receivers, which Robolectric creates before
 * onCreate, find the feature registry that onCreate would have ensured. Its protocol address
 * points at this machine until a test points it at a stand-in server.
 */
public class SignedPandoraApplication extends PandoraPluginApplication {

	public SignedPandoraApplication() {
		// Done in the constructor because manifest receivers are created before onCreate.
		ensureRegistry();
	}

	public static void ensureRegistry() {
		// An existing registry is kept, so calls from several constructors do not replace it.
		if (FeatureRegistryHolder.getFeatureRegisry() == null) {
			FeatureRegistryHolder.setFeatureRegisry(new FeatureRegistryImpl());
		}
	}

	@Override
	public void onCreate() {
		try {
			// Both the certificate and the address are in place before super.onCreate. The
			// IOException is rethrown unchecked because onCreate cannot throw it.
			StandInPluginApplication.signWithDeveloperKey(this);
			android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("protocol_address", "http://127.0.0.1:9").commit();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
