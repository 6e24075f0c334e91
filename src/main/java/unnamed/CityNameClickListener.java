package unnamed;

import android.content.DialogInterface;

import com.fentetia.watchme.module.worldclock.WorldClockActivity;

/**
 * A event listener ops click city name.
 * 
 */
public final class CityNameClickListener implements DialogInterface.OnClickListener {

    /**
     * the current activity.
     */
    private WorldClockActivity activity;

    /**
     * the index of city, 1 for cityOne, any other for cityTwo.
     */
    private final int cityIndex;

    /**
     * CityNameClick Listener Constructor.
     * 
     * @param activity
     *            the WorldClockActivity.
     * @param cityIndex
     *            the index of city, 1 for cityOne, any other for cityTwo.
     */
    public CityNameClickListener(WorldClockActivity activity, int cityIndex) {
        this.activity = activity;
        this.cityIndex = cityIndex;
    }

    /**
     * Reset city.
     * 
     * @param dialog
     *            the dialog which control this listener.
     * @param which
     *            the button that was clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (cityIndex == 1) {
            SettingsStore.getInstance().remove("world_clock_city_one_info");
            SettingsStore.getInstance().remove("world_clock_city_one_name");
            WorldClockActivity.getCityOneButton(this.activity).setText(SettingsStore.getInstance().getString("world_clock_city_one_info"));
        } else {
            SettingsStore.getInstance().remove("world_clock_city_two_info");
            SettingsStore.getInstance().remove("world_clock_city_two_name");
            WorldClockActivity.getCityTwoButton(this.activity).setText(SettingsStore.getInstance().getString("world_clock_city_two_info"));
        }
    }
}
