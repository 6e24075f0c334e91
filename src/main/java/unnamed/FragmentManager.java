package unnamed;

/**
 * BaseFragment管理类的抽象类
 */
public abstract class FragmentManager {

	/**
	 * @return 返回{@link FragmentTransaction}实例
	 */
	public abstract FragmentTransaction getTransaction();

	/**
	 * 查找Fragment
	 * 
	 * @param tag
	 * @return 返回{@link BaseFragment}实例
	 */
	public abstract BaseFragment findFragment(String tag);

	/**
	 * Argument order is the in-animation first, then the out-animation.
	 */
	public abstract void setNextAnimations(int nextInAnim, int nextOutAnim);

	public abstract boolean isBusy();

	public abstract void popBackStack();

	public abstract int getBackStackEntryCount();
	
}
