package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

final class ZoneViewHolder {

    /**
     * The selection check box of the time zone.
     */
    CheckBox checkBox;
    
    /**
     * The city name of the time zone.
     */
    TextView cityNameView;
    
    /**
     * The gmt of the time zone.
     */
    TextView gmtView;
    
    /**
     * The day light state of the time zone.
     */
    TextView dstView;
    
    /**
     * Creates an empty holder.
     */
    ZoneViewHolder() {
    }
}
