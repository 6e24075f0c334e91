/*
 * Reports whether a load is ready or has failed, and exposes its data.
 */
package unnamed;

public interface Loadable {

	boolean isReady();

	boolean isFailed();

	Object getData();
	
}
