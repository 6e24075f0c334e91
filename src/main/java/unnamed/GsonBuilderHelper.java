package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's own front to Gson's GsonBuilder: set the fields, then create().
 */
public final class GsonBuilderHelper {
	public boolean serializeNulls;
	/**
	 * Map keys that are objects are written as JSON arrays.
	 */
	public boolean complexMapKeySerialization;
	public String datePattern;
	private final GsonBuilder builder = new GsonBuilder();

	public GsonBuilderHelper setVersion(double version) {
		builder.setVersion(version);
		return this;
	}

	public Gson create() {
		if (serializeNulls) {
			builder.serializeNulls();
		}
		if (complexMapKeySerialization) {
			builder.enableComplexMapKeySerialization();
		}
		if (datePattern != null) {
			builder.setDateFormat(datePattern);
		}
		return builder.create();
	}
}
