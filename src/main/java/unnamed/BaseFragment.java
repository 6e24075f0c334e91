package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of a FragmentActivity's screen. FragmentManagerImpl moves it through its states:
 * 0 not created, 1 created, 2 view made, 3 resumed.
 */
public class BaseFragment {

	public FragmentActivity activity;
	public Context context;
	public FragmentManager fragmentManager;
	public Bundle arguments;
	public boolean added;
	/** Place in the manager's active list, -1 while not active. */
	public int index = -1;
	public boolean fromLayout;
	public int containerId;
	public int fragmentId;
	public String tag;
	public boolean retainInstance;
	public boolean detached;
	/** The view whose exit animation still runs; the move to stateAfterAnimating waits for it. */
	public View animatingAway;
	public int stateAfterAnimating;
	int state;
	View view;

	public static BaseFragment instantiate(Context context, String name) {
		return instantiate(context, name, null);
	}

	public static BaseFragment instantiate(Context context, String name, Bundle arguments) {
		try {
			BaseFragment fragment = (BaseFragment) Class.forName(name, true, context.getClassLoader()).newInstance();
			fragment.arguments = arguments;
			return fragment;
		} catch (Exception e) {
			throw new RuntimeException("Unable to instantiate fragment " + name, e);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	public void onDestroyView() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	/**
	 * The activity gets (index + 1) in the upper 16 bits of the request code, so that
	 * FragmentActivity.onActivityResult can hand the result back to this fragment.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, ((index + 1) << 16) + (requestCode & 0xffff));
	}

	public final Resources getResources() {
		return context.getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final String getString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}
}
