/*
 * A preference row with a title, a summary and an image toggle whose checked state is the image
 * view's selected state. The defaultValue attribute sets the starting state and defaults to false
 * when absent. Clicks on the image go to whatever listener the caller supplies, and the setters
 * return this so calls can be chained.
 */
package com.fentetia.watchme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentetia.cwatch.R;

import unnamed.StyleableIds;

public class PreferenceItemToggle extends LinearLayout {
	private TextView titleView = null;
	private TextView summaryView = null;
	private ImageView toggleView = null;

	public PreferenceItemToggle(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.perference_item_toggle);

		boolean isChecked = typedArray.getBoolean(StyleableIds.perference_item_toggle_defaultValue, false);
		String summary = typedArray.getString(StyleableIds.perference_item_toggle_summary);
		String title = typedArray.getString(StyleableIds.perference_item_toggle_title);

		typedArray.recycle();

		LayoutInflater.from(context).inflate(R.layout.preference_item_toggle, this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

		summaryView = (TextView) findViewById(R.id.summary);
		summaryView.setText(summary);

		toggleView = (ImageView) findViewById(R.id.toggle);
		toggleView.setSelected(isChecked);
		// The tag stores this row's id, taken from the XML attributes by the super constructor, so
		// a listener that only receives the image view can get it back with getTag.
		toggleView.setTag(getId());
	}

	public final PreferenceItemToggle setToggleClickListener(View.OnClickListener listener) {
		toggleView.setOnClickListener(listener);
		return this;
	}

	public final PreferenceItemToggle setSummary(String summary) {
		summaryView.setText(summary);
		return this;
	}

	/**
	 * This changes only the selected, visual state; it does not trigger the click listener.
	 */
	public final PreferenceItemToggle setChecked(boolean checked) {
		toggleView.setSelected(checked);
		return this;
	}
}
