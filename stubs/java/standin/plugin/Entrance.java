/*
 * Stand-in for the bundled plugins' entrances, which can't be had: the entry check and the logo
 * that each stand-in plugin's main UI gives.
 */
package standin.plugin;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellario.plugin.api.IPluginFacade;

public abstract class Entrance implements IPluginFacade {

	private final String name;

	protected Entrance(String name) {
		this.name = name;
	}

	public boolean checkBeforeEntry() {
		return true;
	}

	public View getLogo(Context context) {
		TextView logo = new TextView(context);
		logo.setText(name);
		return logo;
	}
}
