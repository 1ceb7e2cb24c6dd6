/*
 * Stand-in for the bundled plugins' screens, which can't be had: a fragment that shows what it
 * was asked, opened through FGUtil in the ShardActivity that its activity type names.
 */
package standin.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellario.plugin.api.IActivityAssigner;
import com.mellario.plugin.api.IFeatureRegistry;
import com.mellario.plugin.api.IFragmentInstancePool;
import com.mellario.plugin.api.activity.ActivityStack;
import com.mellario.plugin.api.fragment.FGUtil;
import com.mellario.plugin.api.fragment.annotation.ActivityType;
import com.mellario.plugin.api.fragment.annotation.AssociatedActivity;

@AssociatedActivity(type = ActivityType.SINGLETOP)
public class FrameFragment extends Fragment {

	public static final String NAME = FrameFragment.class.getCanonicalName();
	public static final String ASKED = "asked";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText(getActivity().getIntent().getStringExtra(ASKED));
		return text;
	}

	/** Gives the container this fragment's factory and activity type. */
	public static void register(IFeatureRegistry registry) {
		IFragmentInstancePool pool = registry.queryFeature(IFragmentInstancePool.class);
		pool.addFragmentFactory(NAME, new IFragmentInstancePool.IFragmentFactory() {
			@Override
			public Fragment getOrCreateFragment() {
				return new FrameFragment();
			}
		});
		IActivityAssigner assigner = registry.queryFeature(IActivityAssigner.class);
		assigner.assignAcitivity(FrameFragment.class);
	}

	/** Opens the frame over the logo screen, or else the top activity, showing what was asked. */
	public static void openOverLogo(String asked) {
		Activity logo = ActivityStack.getActivityStack().getLogoActivity();
		open(logo != null ? logo : ActivityStack.getActivityStack().peek(), asked);
	}

	/** Opens the frame over the activity, showing what was asked. */
	public static void open(Activity activity, String asked) {
		FGUtil.launchActivity(activity, new Intent().putExtra(ASKED, asked), NAME);
	}
}
