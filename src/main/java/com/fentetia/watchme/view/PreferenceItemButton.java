/*
 * A preference row whose title and summary come from the perference_item_button XML attributes and
 * can be replaced later through the two setters.
 */
package com.fentetia.watchme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentetia.cwatch.R;

import unnamed.StyleableIds;

public class PreferenceItemButton extends LinearLayout {
	private TextView titleView = null;
	private TextView summaryView = null;

	public PreferenceItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.perference_item_button);

		String summary = typedArray.getString(StyleableIds.perference_item_button_summary);
		String title = typedArray.getString(StyleableIds.perference_item_button_title);

		// Both strings are read before recycling, because the typed array cannot be used
		// afterwards.
		typedArray.recycle();

		// Inflating into this view must come before the findViewById calls, which search the
		// inflated children.
		LayoutInflater.from(context).inflate(R.layout.preference_item_button, this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

		summaryView = (TextView) findViewById(R.id.summary);
		summaryView.setText(summary);
	}

	public void setSummaryText(String summary) {
		summaryView.setText(summary);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
}
