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
     * @param obj1
     *            The 1st object.
     * @param obj2
     *            The 2nd object.
     * @return The determined order.
     */
    @Override
    public final int compare(Object obj1, Object obj2) {
        // cast both time zones.
        TimeZoneModel t1 = (TimeZoneModel) obj1;
        TimeZoneModel t2 = (TimeZoneModel) obj2;

        // order by zone index.
        return t1.getZoneIndex().compareTo(t2.getZoneIndex());
    }
}
