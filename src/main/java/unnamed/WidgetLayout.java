package unnamed;

/**
 * The watch's canvas is 144x144 pixels, drawn in three rows of cellHeight pixels each.
 */
public interface WidgetLayout {
	int cellHeight = 48;
}
