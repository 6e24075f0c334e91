/*
 * A vertical index bar of 26 letter cells followed by a '#' cell, built inside an inflated layout.
 * Every cell and the search area share one touch listener, TimeZoneAzBarTouchListener, which is
 * given this bar. The static accessors read and write the bar's touch offset, touch y, list layout
 * and letter listener from outside the instance. getLetterAt turns a vertical position into a
 * letter by splitting the bar's measured height into 27 equal cells.
 */
package com.fentetia.watchme.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;

import unnamed.TimeZoneAzBarTouchListener;
import unnamed.TimeZoneLetterListener;

/**
 * layout for A-Z bar, the letters 'A'-'Z' followed by '#'
 */
public class TimeZoneAzBar extends LinearLayout {
	
	//the azbar layout, include the '#' and 'a-z'
	private LinearLayout azBarLayout;

	//the list layout, include the '#' and 'a-z'
	private LinearLayout listLayout;

	/**
	 * The search area inside the list layout also receives the shared touch listener.
	 */
	private LinearLayout searchLayout;

	//the #
	private TextView hashView;
	
	private Context context;

	private float textSize;
	/**
	 * Letter size in sp; the constructor replaces this default according to screen density.
	 */
	private int letterTextSize = 16;
	private float touchOffset;
	
	private int touchY;

	private TimeZoneLetterListener charTouchListener;
	
	public String touchAction = "ACTION_UP";
	
	/**
	 * A single listener instance is shared by all 27 cells and the search area.
	 */
	private View.OnTouchListener touchListener = new TimeZoneAzBarTouchListener(this);
	
	public TimeZoneAzBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated without a parent, then attached with explicit layout params at the end of the
		// constructor.
		azBarLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.timezone_azbar, null);
		textSize = getResources().getDimension(R.dimen.timezone_azbar_text_size);
		// letter text size in sp depends on the screen density
		if (Utils.getDensity(this.context) > 2.0) {
			// For example, density 3.0 gives 16 sp, exactly 2.0 gives 14 sp, and 1.5 gives 12 sp.
			letterTextSize = 16;
		} else if (Utils.getDensity(this.context) == 2.0) {
			letterTextSize = 14;
		} else {
			letterTextSize = 12;
		}
		System.out.println("textSize:" + textSize);
		listLayout = (LinearLayout) azBarLayout.findViewById(R.id.timezone_list_azbar);
		searchLayout = (LinearLayout) listLayout.findViewById(R.id.az_search);
		searchLayout.setOnTouchListener(touchListener);
		
		// The same params object is used by every cell; equal weight 1 lets the cells split the
		// bar's height evenly.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.weight = 1;
		
		addLetterViews(params);
		
		hashView = new TextView(this.context);
		hashView.setLayoutParams(params);
		hashView.setGravity(Gravity.CENTER);
		hashView.setTextColor(Color.WHITE);
		hashView.setTextSize(textSize);
		hashView.setTextSize(TypedValue.COMPLEX_UNIT_SP, letterTextSize);
		hashView.setText("#");
		hashView.setOnTouchListener(touchListener);
		// The '#' is added after the letters, so it is the 27th and bottom cell, the one
		// getLetterAt checks first.
		listLayout.addView(hashView);
		
		addView(azBarLayout, params);
	}
	
	/**
	 * Appends one touchable TextView per letter to listLayout, in order from 'A' to 'Z', all
	 * sharing the given layout params.
	 */
	private void addLetterViews(LayoutParams param) {
		int firstLetter = 'A';
		TextView tv;
		int OFFSET = 0;
		for (int i = 0; i < 26; i ++) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, letterTextSize);
			// 'A' + i gives 'A' when i is 0 and 'Z' when i is 25.
			int dec = firstLetter + i;
			char c = (char) dec;
			if (OFFSET == 0 || c == 'L' || c == 'N') {
				OFFSET = -2;
				tv.setLayoutParams(param);
				tv.setText(String.valueOf(c));
			} else {
				OFFSET ++;
				tv.setLayoutParams(param);
				tv.setText(String.valueOf(c));
			}
			tv.setOnTouchListener(touchListener);
			listLayout.addView(tv, param);
		}
	}

	/**
	 * sets the listener notified about touched letters
	 */
	public void setOnCharTouchListener(TimeZoneLetterListener listener){
		charTouchListener = listener;
	}
	
	public static TimeZoneLetterListener getCharTouchListener(TimeZoneAzBar azBar) {
		return azBar.charTouchListener;
	}
	
	/**
     * get the letter at the selected position
     * 
     * @param y,
     *            curent vertical position
     * @param textOffset,
     *            offset of the scroll
     * @return responsible string
     */
    public static String getLetterAt(TimeZoneAzBar azBar, int y, int textOffset) {
        String result;
        int selectedLetter = 65;
        // The bar must be measured at least 27 px high; otherwise unitHeight is 0 and the division
        // below throws ArithmeticException. For a height of 540, unitHeight is 20: y + offset =
        // 100 gives 65 + 5 = 'F', and any value of 520 or more gives '#'.
        int unitHeight = azBar.azBarLayout.getMeasuredHeight() / 27;
        // touch on #
        if (y + textOffset >= azBar.azBarLayout.getMeasuredHeight() - unitHeight) {
            result = "#";
        } else { // a-z
            selectedLetter += (y + textOffset) / unitHeight;
            result = String.valueOf((char) selectedLetter);
            // Because of integer rounding, cell 26 can lie above the '#' threshold. For example, a
            // height of 550 gives unitHeight 20 and a threshold of 530, so 525 gives 65 + 26,
            // which is clamped back to 'Z'.
            if (result.charAt(0) > ('A' + 25)) {
                result = "Z";
            }
        }
        Log.d("ContactAzBar", "result : " + result);
        return result;
    }
    
    public void setAzbarHeader(int mode){
    }
    
    /**
     * Touch offset and touch y are plain per-instance fields that the touch-handling code writes
     * and reads through these static accessors.
     */
    public static void setTouchOffset(TimeZoneAzBar azBar, float offset) {
    	azBar.touchOffset = offset;
    }
    
    public static void setTouchY(TimeZoneAzBar azBar, int y) {
    	azBar.touchY = y;
    }
    
    public static int getTouchY(TimeZoneAzBar azBar) {
    	return azBar.touchY;
    }
    
    public static float getTouchOffset(TimeZoneAzBar azBar) {
    	return azBar.touchOffset;
    }
    
    public static LinearLayout getListLayout(TimeZoneAzBar azBar) {
    	return azBar.listLayout;
    }
}
