package unnamed;

/**
 * A widget drawn for the watch, as WeatherWidgetManager and CalendarWidgetManager keep them.
 */
public interface WatchWidget {
}
