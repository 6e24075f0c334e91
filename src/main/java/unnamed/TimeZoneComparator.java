package unnamed;

import com.fentetia.watchme.gson.TimeZoneModel;
import com.fentetia.watchme.module.worldclock.ChooseWorldClockCityActivity;

import java.util.Comparator;

/**
 * A time zone comparator.
 * 
 */
public final class TimeZoneComparator implements Comparator{

    /**
     * Creates the comparator; the activity is not kept.
     */
    public TimeZoneComparator(ChooseWorldClockCityActivity activity) {

    }

    /**
     * Compares object. returns the determined order.
     * 
     * @param first
     *            The 1st object.
     * @param second
     *            The 2nd object.
     * @return The determined order.
     */
    @Override
    public final int compare(Object first, Object second) {
        // cast both time zones.
        TimeZoneModel firstZone = (TimeZoneModel) first;
        TimeZoneModel secondZone = (TimeZoneModel) second;

        // order by zone index.
        return firstZone.getZoneIndex().compareTo(secondZone.getZoneIndex());
    }
}
