package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.TimeZoneModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A time list.
 * 
 */
public final class TimeZoneAdapter extends BaseAdapter {

    /**
     * the context.
     */
    private Context context;

    /**
     * the time zone list.
     */
    private List zones;

    /**
     * the map records the indexs.
     */
    public Map indexByLetter;

    /**
     * Creates a timezoneadapter by context and zone list.
     * 
     * @param context
     *            The special context.
     * @param zones
     *            The timezone list.
     */
    public TimeZoneAdapter(Context context, List zones, String[] letters) {
        this.context = context;
        this.zones = zones;
        indexByLetter = new HashMap();
        for (int jPos = 0; jPos < letters.length; jPos++) {
            for (int iPos = 0; iPos < this.zones.size(); iPos++) {
                TimeZoneModel model = (TimeZoneModel) this.zones.get(iPos);
                if (model.getZoneIndex().equals(letters[jPos].toUpperCase())) {
                    if (!indexByLetter.containsKey(letters[jPos])) {
                        indexByLetter.put(letters[jPos], iPos);
                    }
                }
            }
        }
    }

    /**
     * Gets the count of the time zones.
     * 
     */
    @Override
    public final int getCount() {
        // return zone count.
        return this.zones.size();
    }

    /**
     * Returns the object located in the special Position.
     * 
     * @param index
     *            The special position.
     * @return The object located in the special Position.
     */
    @Override
    public final Object getItem(int index) {
        // return the special item.
        return this.zones.get(index);
    }

    /**
     * return the id of the special item. this method always returns zero.
     * 
     * @param position
     *            The special position.
     * @return The id of the special item.
     */
    @Override
    public final long getItemId(int position) {
        // return 0.
        return 0;
    }

    /**
     * Returns the view of stated position.
     * 
     * @param position
     *            The special position of the view.
     * @param convertView
     *            The standard view.
     * @param parent
     *            The whole view.
     * @return The view of stated position.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Declare a handle.
        ZoneViewHolder holder = null;

        // check the state of convertview.
        if (convertView == null) {
            holder = new ZoneViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.time_zone_item, null);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.timezone_checkbox);
            holder.cityNameView = (TextView) convertView.findViewById(R.id.timezone_city_name);
            holder.gmtView = (TextView) convertView.findViewById(R.id.timezone_gmt_name);
            holder.dstView = (TextView) convertView.findViewById(R.id.timezone_dst_name);
            convertView.setTag(holder);
        } else {
            holder = (ZoneViewHolder) convertView.getTag();
        }

        // set required field.
        holder.cityNameView.setText(((TimeZoneModel) this.zones.get(position)).getZoneDisplayName());

        holder.gmtView.setText(((TimeZoneModel) this.zones.get(position)).getZoneGMT());
        
        if (((TimeZoneModel) this.zones.get(position)).getDaylight() == 1) {
            holder.dstView.setText(this.context.getString(R.string.module_world_clock_dst));
        } else {
            holder.dstView.setText("");
        }

        if (((TimeZoneModel) this.zones.get(position)).getZoneSelected() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setVisibility(View.GONE);

        // return the object.
        return convertView;
    }
}
