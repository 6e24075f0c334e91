/*
 * Content URI of the step table, with the standard _ID and _COUNT column names from BaseColumns.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class StepDataContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.fentetia.watchme.db.StepData/step");
}
