/*
 * Styleable attribute tables for reading typed attributes. Each int[] lists the attribute ids of
 * one group. Each Group_attr constant is that attribute's position in its group's array, so the
 * constants must stay in step with the array order.
 */
package unnamed;

import com.fentetia.cwatch.R;

public final class StyleableIds {
	public static final int CircleIndicatorView_activeColor = 0;
	public static final int CircleIndicatorView_activeType = 6;
	/**
	 * Seven entries. The CircleIndicatorView_* constants index 0 to 6 into it; for example,
	 * activeColor is 0 and activeType is 6, the last entry.
	 */
	public static final int[] CircleIndicatorView = {
		2130771972,
		2130771973,
		2130771974,
		2130771975,
		2130771976,
		2130771977,
		2130771978
	};
	public static final int CircleIndicatorView_inactiveColor = 1;
	public static final int CircleIndicatorView_inactiveType = 5;
	public static final int CircleIndicatorView_radius = 2;
	public static final int CircleIndicatorView_spacing = 3;
	public static final int CircleIndicatorView_up = 4;
	public static final int[] CompoundButton = {
		android.R.attr.button
	};
	/**
	 * Index 0 into CompoundButton, whose only entry is the platform button attribute.
	 */
	public static final int CompoundButton_android_button = 0;
	public static final int header_title_layout_title = 0;
	public static final int[] header_title_layout = {
		R.attr.title
	};
	/**
	 * perference_item_button and perference_item_toggle both put title at 0 and summary at 1. The
	 * toggle array adds defaultValue at 2.
	 */
	public static final int[] perference_item_button = {
		R.attr.title,
		R.attr.summary
	};
	public static final int perference_item_button_summary = 1;
	public static final int perference_item_button_title = 0;
	public static final int[] perference_item_toggle = {
		R.attr.title,
		R.attr.summary,
		R.attr.defaultValue
	};
	public static final int perference_item_toggle_defaultValue = 2;
	public static final int perference_item_toggle_summary = 1;
	public static final int perference_item_toggle_title = 0;
	public static final int PluginsItemLayout_status = 2;
	/**
	 * Same title and summary positions, plus status at index 2.
	 */
	public static final int[] PluginsItemLayout = {
		R.attr.title,
		R.attr.summary,
		R.attr.status
	};
	public static final int PluginsItemLayout_summary = 1;
	public static final int PluginsItemLayout_title = 0;
}
