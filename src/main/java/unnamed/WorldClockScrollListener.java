/*
 * While a time-zone city list is dragged or flung, shows the index letter of the first visible
 * city, and hides the floating guide once scrolling stops. onScrollStateChanged stores each new
 * state in the activity, and onScroll reads it back to decide whether to update.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;

import com.fentetia.watchme.gson.TimeZoneModel;
import com.fentetia.watchme.module.worldclock.ChooseWorldClockCityActivity;

/**
 * 城市时区列表滚动监听器
 */
public final class WorldClockScrollListener implements AbsListView.OnScrollListener {

	private ChooseWorldClockCityActivity activity;

	public WorldClockScrollListener(ChooseWorldClockCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (ChooseWorldClockCityActivity.getScrollState(activity) == SCROLL_STATE_FLING || ChooseWorldClockCityActivity.getScrollState(activity) == SCROLL_STATE_TOUCH_SCROLL) {
			// The first visible item is cast to TimeZoneModel, and its zone index goes into both
			// the letter view and the guide.
			TimeZoneModel item = (TimeZoneModel) ChooseWorldClockCityActivity.getAdapter(activity).getItem(firstVisibleItem);
			ChooseWorldClockCityActivity.getAzLetterView(activity).setText(item.getZoneIndex());
			ChooseWorldClockCityActivity.getGuideView(activity).setVisibility(View.VISIBLE);
			ChooseWorldClockCityActivity.getGuideView(activity).setText(item.getZoneIndex());
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		ChooseWorldClockCityActivity.setScrollState(activity, scrollState);
		// Any state other than fling or touch scroll, such as idle, hides the guide; the letter
		// view keeps its last text.
		if (scrollState != SCROLL_STATE_FLING && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
			ChooseWorldClockCityActivity.getGuideView(activity).setVisibility(View.GONE);
		}
	}
}
