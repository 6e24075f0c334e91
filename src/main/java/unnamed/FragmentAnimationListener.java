/*
 * Waits for a fragment's animation to end, then moves the fragment on to the state it was headed
 * for; start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

/**
 * Fragment动画事件监听器
 */
final class FragmentAnimationListener implements Animation.AnimationListener {

	private FragmentManagerImpl owner;
	private BaseFragment fragment;

	FragmentAnimationListener(FragmentManagerImpl owner, BaseFragment fragment) {
		this.owner = owner;
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The marker is cleared before moving, so a second end callback for the same fragment does
		// nothing.
		if (fragment.animatingAway != null) {
			fragment.animatingAway = null;
			owner.moveToState(fragment, fragment.stateAfterAnimating, 0, 0, false);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
