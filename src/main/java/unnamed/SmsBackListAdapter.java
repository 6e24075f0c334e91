/*
 * Feeds a list of text entries into sms_back_item rows, each with a check box that showCheckboxes
 * shows or hides for all rows. Check marks live in a static map keyed by row position. The map is
 * rebuilt as all false whenever an adapter is built or given new items, so changing items drops
 * every mark. getView reads that map each time it binds a row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentetia.cwatch.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class SmsBackListAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Static, so every adapter instance and any caller of getCheckedStates share one map of
     * Integer positions to Boolean marks.
     */
    private static HashMap checkedStates = null;
    public boolean showCheckboxes = false;

    public SmsBackListAdapter(Context context, ArrayList items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        resetCheckedStates();
    }

    public static HashMap getCheckedStates() {
        return checkedStates;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
        resetCheckedStates();
        notifyDataSetChanged();
    }

    public void resetCheckedStates() {
        if (checkedStates != null) {
            checkedStates = null;
        }
        checkedStates = new HashMap();
        // Fills positions 0 to size − 1, which getView relies on; unboxing a missing entry would
        // throw NullPointerException, so items should change only through setItems.
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the ID, so IDs change when setItems replaces the list.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SmsItemViewHolder holder;
        // Recycled rows carry their holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_back_item, null);
            holder = new SmsItemViewHolder(this);
            holder.content = (TextView) convertView
                    .findViewById(R.id.sms_content);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.sms_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (SmsItemViewHolder) convertView.getTag();
        }
        // Each item is cast to CharSequence, so the list must hold text.
        holder.content.setText((CharSequence) items.get(position));

        if (showCheckboxes) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the box's space, so row text does not shift when
            // the boxes toggle.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // Set on every bind because a recycled row still shows the check state of its previous
        // position.
        holder.checkBox.setChecked((Boolean) checkedStates.get(position));
        return convertView;
    }
}
