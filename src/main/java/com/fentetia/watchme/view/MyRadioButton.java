/*
 * A radio button that draws its android:button drawable centred over the whole view instead of at
 * the default position. The constructor reads that drawable, replaces the framework's own button
 * with a transparent one, and keeps the original for onDraw. drawableStateChanged and onDraw keep
 * the kept drawable's state in step with the view's checked and pressed states.
 */
package com.fentetia.watchme.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import unnamed.StyleableIds;

public class MyRadioButton extends RadioButton {
	private Drawable buttonDrawable;

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CompoundButton, 0, 0);
		Drawable buttonDrawable = typedArray.getDrawable(StyleableIds.CompoundButton_android_button);
		typedArray.recycle();

		if (buttonDrawable != null) {
			// Hiding the framework button stops the same drawable from also being drawn at its
			// usual side position.
			setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
		}

		this.buttonDrawable = buttonDrawable;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// the centred drawable follows the checked and pressed states, and is drawn again when it
		// changes
		if (buttonDrawable != null && buttonDrawable.setState(getDrawableState())) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw the button drawable centered in the view
		if (buttonDrawable != null) {
			final int drawableHeight = buttonDrawable.getIntrinsicHeight();
			final int drawableWidth = buttonDrawable.getIntrinsicWidth();

			// A view 100 px high with a 40 px drawable gives top = 30. A drawable larger than the
			// view gets a negative offset and spreads evenly past both edges.
			final int top = (getHeight() - drawableHeight) / 2;
			final int left = (getWidth() - drawableWidth) / 2;

			buttonDrawable.setState(getDrawableState());
			buttonDrawable.setBounds(left,
					top,
					left + drawableWidth,
					top + drawableHeight);

			buttonDrawable.draw(canvas);
		}
	}
}
