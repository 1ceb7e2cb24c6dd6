package com.mellario.pandora;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.appstore.activity.LogoActivity;
import com.mellario.plugin.impl.StandInPluginApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the app as a device starts it. The package carries the developer
 * certificate, then ActivityThread's part: PandoraPluginApplication is created through
 * Instrumentation.newApplication and its onCreate runs; then the launcher activity. Prints what
 * a user sees and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.Process.class)
public class AppStart {

	/** The app's process before the app is loaded; manifest receivers find an empty registry. */
	public static class Process extends Application {
		/**
		 * Created before the app is loaded, and before Robolectric creates the manifest receivers,
		 * so they find a registry to query instead of none.
		 */
		public Process() {
			SignedPandoraApplication.ensureRegistry();
		}
	}

	@Test
	public void start() throws Exception {
		// Sends android.util.Log output to stdout so the app's log prints alongside the screen
		// dump.
		ShadowLog.stream = System.out;
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		// This order matches a device start: the certificate first, then the application is
		// created, then its onCreate runs.
		StandInPluginApplication.signWithDeveloperKey(base);
		Application app = Instrumentation.newApplication(PandoraPluginApplication.class, base);
		app.onCreate();

		LogoActivity launcher = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Runs the work posted to the main looper during setup so the printed screen shows its
		// state after that work.
		ShadowLooper.idleMainLooper();

		System.out.println("== launcher screen: " + launcher.getClass().getName());
		print(launcher.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("== container started: " + com.mellario.plugin.api.util.PluginUtil.PluginsBooted);
	}

	private static void print(View view, String indent) {
		// Only ids whose top byte is 0x7f (for example 0x7f0a0012) belong to the app's own package
		// and are looked up by name. Framework ids and views without an id (-1) print no name.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		// Walks the tree depth-first and indents each level by two more spaces.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
