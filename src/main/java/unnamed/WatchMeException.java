/*
 * An unchecked exception carrying a message, a cause, or both; because it extends
 * RuntimeException, callers need not declare or catch it.
 */
package unnamed;

/**
 * 自定义异常类
 */
public class WatchMeException extends RuntimeException {

	public WatchMeException(String detailMessage) {
		super(detailMessage);
	}

	public WatchMeException(String detailMessage, Exception nestedException) {
		super(detailMessage, nestedException);
	}

	public WatchMeException(String detailMessage, Throwable nestedException) {
		super(detailMessage, nestedException);
	}

	public WatchMeException(Throwable nestedException) {
		super(nestedException);
	}

}
