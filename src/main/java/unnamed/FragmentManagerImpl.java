package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * The fragments of one FragmentActivity: the active ones (created, or kept by the back stack),
 * the added ones (on screen), the back stack and the transactions waiting to run.
 * States: 0 not created, 1 created, 2 view made, 3 resumed.
 */
public final class FragmentManagerImpl extends FragmentManager {

	public FragmentActivity activity;
	/** Indexed by BaseFragment.index; null where a fragment has left. */
	public final ArrayList<BaseFragment> active = new ArrayList<BaseFragment>();
	final ArrayList<BaseFragment> added = new ArrayList<BaseFragment>();
	final ArrayList<FragmentTransaction> backStack = new ArrayList<FragmentTransaction>();
	private final ArrayList<Runnable> pending = new ArrayList<Runnable>();
	/** The activity's state, which every added fragment follows. */
	private int state;
	private boolean busy;
	private int nextInAnim;
	private int nextOutAnim;

	public FragmentManagerImpl(FragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public FragmentTransaction getTransaction() {
		return new FragmentTransaction(this).setCustomAnimations(nextInAnim, nextOutAnim);
	}

	@Override
	public BaseFragment findFragment(String tag) {
		for (BaseFragment fragment : active) {
			if (fragment != null && tag != null && tag.equals(fragment.tag)) {
				return fragment;
			}
		}
		return null;
	}

	/** The animations that the transactions begun from now on start with. */
	@Override
	public void setNextAnimations(int nextInAnim, int nextOutAnim) {
		this.nextInAnim = nextInAnim;
		this.nextOutAnim = nextOutAnim;
	}

	/** True while the pending transactions run. */
	@Override
	public boolean isBusy() {
		return busy;
	}

	/** Pops the newest back stack entry, on the activity's handler. */
	@Override
	public void popBackStack() {
		enqueue(new PopBackStackRunnable(this));
	}

	@Override
	public int getBackStackEntryCount() {
		return backStack.size();
	}

	/** Queues an action; the first one queued posts a FlushRunnable that runs them all. */
	void enqueue(Runnable action) {
		pending.add(action);
		if (pending.size() == 1) {
			activity.handler.post(new FlushRunnable(this));
		}
	}

	/** Runs the queued actions, and those they queue, in order. */
	public void flushPending() {
		if (busy) {
			return;
		}
		busy = true;
		while (!pending.isEmpty()) {
			pending.remove(0).run();
		}
		busy = false;
	}

	/** The resume that FragmentActivity.onResume leaves pending on its handler. */
	public void dispatchResume() {
		dispatch(3);
	}

	/** Moves every active fragment to the activity's new state. */
	public void dispatch(int newState) {
		state = newState;
		for (BaseFragment fragment : new ArrayList<BaseFragment>(active)) {
			if (fragment != null) {
				moveToState(fragment, newState, 0, 0, false);
			}
		}
	}

	/**
	 * Pops back stack entries: with no name and id below 0 the newest; else those above the newest
	 * one named name (or with index id), and that one too when flags has bit 1.
	 */
	public void popBackStack(String name, int id, int flags) {
		int keep = backStack.size() - 1;
		if (name != null || id >= 0) {
			while (keep >= 0 && !(name != null ? name.equals(backStack.get(keep).name) : backStack.get(keep).index == id)) {
				keep--;
			}
			if (keep < 0) {
				return;
			}
			if ((flags & android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE) == 0) {
				keep++;
			}
		}
		while (backStack.size() > Math.max(keep, 0)) {
			backStack.remove(backStack.size() - 1).popFromBackStack();
		}
	}

	void addFragment(BaseFragment fragment, int enterAnim) {
		if (fragment.index < 0) {
			fragment.index = active.indexOf(null);
			if (fragment.index < 0) {
				fragment.index = active.size();
				active.add(fragment);
			} else {
				active.set(fragment.index, fragment);
			}
		}
		fragment.fragmentManager = this;
		fragment.added = true;
		// Back before its exit animation ended: it is not to be destroyed then.
		fragment.animatingAway = null;
		added.add(fragment);
		moveToState(fragment, state, enterAnim, 0, false);
	}

	/** A fragment the back stack keeps stays created; any other one is destroyed. */
	void removeFragment(BaseFragment fragment, int exitAnim, boolean inBackStack) {
		added.remove(fragment);
		fragment.added = false;
		moveToState(fragment, inBackStack ? 1 : 0, 0, exitAnim, false);
	}

	/**
	 * Moves the fragment step by step to newState (at most 1 while it is not added). Its view goes
	 * into the view containerId names, with enterAnim; leaving, it plays exitAnim, and the fragment
	 * is destroyed only after that animation ends (FragmentAnimationListener). Reaching 0 it leaves
	 * the active list, unless keepActive.
	 */
	public void moveToState(BaseFragment fragment, int newState, int enterAnim, int exitAnim, boolean keepActive) {
		if (!fragment.added && newState > 1) {
			newState = 1;
		}
		if (fragment.state == 0 && newState > 0) {
			fragment.activity = activity;
			fragment.context = activity;
			fragment.fragmentManager = this;
			fragment.onCreate(null);
			fragment.state = 1;
		}
		if (fragment.state == 1 && newState > 1) {
			ViewGroup container = (ViewGroup) activity.findViewById(fragment.containerId);
			fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container);
			if (fragment.view != null && container != null) {
				container.addView(fragment.view);
				if (enterAnim != 0) {
					fragment.view.startAnimation(AnimationUtils.loadAnimation(activity, enterAnim));
				}
			}
			fragment.state = 2;
		}
		if (fragment.state == 2 && newState > 2) {
			fragment.onResume();
			fragment.state = 3;
		}
		if (fragment.state == 3 && newState < 3) {
			fragment.onPause();
			fragment.state = 2;
		}
		if (fragment.state == 2 && newState < 2) {
			View view = fragment.view;
			if (view != null && view.getParent() != null) {
				if (exitAnim != 0 && state > 0) {
					Animation animation = AnimationUtils.loadAnimation(activity, exitAnim);
					fragment.animatingAway = view;
					fragment.stateAfterAnimating = newState;
					animation.setAnimationListener(new FragmentAnimationListener(this, fragment));
					view.startAnimation(animation);
				}
				((ViewGroup) view.getParent()).removeView(view);
			}
			fragment.onDestroyView();
			fragment.view = null;
			fragment.state = 1;
		}
		if (fragment.state == 1 && newState < 1) {
			if (fragment.animatingAway != null && state > 0) {
				fragment.stateAfterAnimating = newState;
				return;
			}
			fragment.animatingAway = null;
			fragment.onDestroy();
			fragment.state = 0;
			if (!keepActive) {
				active.set(fragment.index, null);
				fragment.index = -1;
				fragment.activity = null;
			}
		}
	}
}
