/*
 * Compound header that inflates its title layout into itself, shows the title from the
 * header_title_layout XML attribute, and lets setTitleText replace that title later.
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

public class HeaderTitleLayout extends LinearLayout {
	private TextView titleView = null;

	public HeaderTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.header_title_layout);
		String title = typedArray.getString(StyleableIds.header_title_layout_title);
		// The title string is copied out first, because the typed array must not be read after it
		// is recycled.
		typedArray.recycle();

		LayoutInflater.from(context).inflate(R.layout.header_title_layout, this);
		
		// The layout has to be inflated first; R.id.title exists only inside the
		// header_title_layout resource.
		titleView = (TextView) findViewById(R.id.title);

		titleView.setText(title);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
}
