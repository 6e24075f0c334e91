/*
 * Caches a row's text view and check box so rebinding skips view lookups.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

public final class SmsItemViewHolder {
    TextView content;
    public CheckBox checkBox;

    SmsItemViewHolder(SmsBackListAdapter adapter) {
    }
}
