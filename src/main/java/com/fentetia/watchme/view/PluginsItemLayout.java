/*
 * A list row with title and status text plus set and delete buttons. Both constructors share
 * initView, which inflates the row and wires the buttons; only the XML constructor also fills the
 * texts from the PluginsItemLayout attributes. Tapping set only shows a "not supported" toast,
 * while tapping delete removes the row from its parent.
 */
package com.fentetia.watchme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;

import unnamed.StyleableIds;

public class PluginsItemLayout extends LinearLayout implements View.OnClickListener {
	private TextView titleView = null;
	private TextView statusView = null;

	public PluginsItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// initView must run before the texts are set, because it inflates the layout and looks up
		// titleView and statusView.
		initView(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.PluginsItemLayout);

		String title = typedArray.getString(StyleableIds.PluginsItemLayout_title);
		String status = typedArray.getString(StyleableIds.PluginsItemLayout_status);

		typedArray.recycle();

		titleView.setText(title);
		statusView.setText(status);
	}

	public PluginsItemLayout(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.plugins_item_layout, this);

		titleView = (TextView) findViewById(R.id.title);
		statusView = (TextView) findViewById(R.id.status);

		// The row itself is the click listener for both buttons, and onClick tells them apart by
		// view id.
		findViewById(R.id.set_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.set_btn:
			Utils.showToast(R.string.function_not_support);
			break;
		// The parent must be a LinearLayout; any other parent makes this cast throw
		// ClassCastException.
		case R.id.delete_btn:
			((LinearLayout) getParent()).removeView(PluginsItemLayout.this);
			break;
		}
	}

	public void setSummaryText(String summary) {
		statusView.setText(summary);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}
}
