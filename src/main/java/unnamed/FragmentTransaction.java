package unnamed;

import java.util.ArrayList;

/**
 * Adds, replaces and removes fragments as one step that runs on commit, later, on the activity's
 * handler. One kept on the back stack is undone by popping it.
 */
public final class FragmentTransaction implements Runnable {

	private static final int ADD = 1;
	private static final int REPLACE = 2;
	private static final int REMOVE = 3;

	/** One step: its command, its fragment and the fragments it took out. */
	private static final class Op {
		final int cmd;
		final BaseFragment fragment;
		final ArrayList<BaseFragment> removed = new ArrayList<BaseFragment>();

		Op(int cmd, BaseFragment fragment) {
			this.cmd = cmd;
			this.fragment = fragment;
		}
	}

	private final FragmentManagerImpl manager;
	private final ArrayList<Op> ops = new ArrayList<Op>();
	private int enterAnim;
	private int exitAnim;
	private boolean addToBackStack;
	String name;
	int index = -1;

	FragmentTransaction(FragmentManagerImpl manager) {
		this.manager = manager;
	}

	public FragmentTransaction add(BaseFragment fragment, String tag) {
		fragment.tag = tag;
		ops.add(new Op(ADD, fragment));
		return this;
	}

	public FragmentTransaction replace(int containerId, BaseFragment fragment) {
		fragment.containerId = containerId;
		fragment.fragmentId = containerId;
		ops.add(new Op(REPLACE, fragment));
		return this;
	}

	FragmentTransaction remove(BaseFragment fragment) {
		ops.add(new Op(REMOVE, fragment));
		return this;
	}

	/** The animations of the views that come in and of those that go. */
	public FragmentTransaction setCustomAnimations(int enter, int exit) {
		enterAnim = enter;
		exitAnim = exit;
		return this;
	}

	/** 4099 is the fade: it fades the views when no custom animations are set. */
	public FragmentTransaction setTransition(int transition) {
		if (transition == android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE && enterAnim == 0 && exitAnim == 0) {
			setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		this.addToBackStack = true;
		this.name = name;
		return this;
	}

	public void commit() {
		commitAllowingStateLoss();
	}

	public void commitAllowingStateLoss() {
		manager.enqueue(this);
	}

	/** REPLACE takes out every added fragment in the same container; REMOVE takes out its own. */
	@Override
	public void run() {
		for (Op op : ops) {
			if (op.cmd != ADD) {
				for (BaseFragment old : new ArrayList<BaseFragment>(manager.added)) {
					if (op.cmd == REMOVE ? old == op.fragment : old.containerId == op.fragment.containerId) {
						op.removed.add(old);
						manager.removeFragment(old, exitAnim, addToBackStack);
					}
				}
			}
			if (op.cmd != REMOVE) {
				manager.addFragment(op.fragment, enterAnim);
			}
		}
		if (addToBackStack) {
			index = manager.backStack.size();
			manager.backStack.add(this);
		}
	}

	/** Undoes run(), last step first, without animations. */
	void popFromBackStack() {
		for (int i = ops.size() - 1; i >= 0; i--) {
			Op op = ops.get(i);
			if (op.cmd != REMOVE) {
				manager.removeFragment(op.fragment, 0, false);
			}
			for (BaseFragment old : op.removed) {
				manager.addFragment(old, 0);
			}
		}
	}
}
