package unnamed;

/**
 * Told by TimeZoneAzBar which letter is touched, or the bar's touchAction when the touch ends.
 */
public interface TimeZoneLetterListener {
	void scrollToLetter(String letter);
}
