/*
 * Builds the settings screen. Each feature flag read from AppConfig gets one toggle, and there are
 * buttons for the weather city, the world-clock cities and the SMS reject list. A toggle click
 * writes the new value to SettingsStore under a fixed key and updates the summary text. The city
 * and world-clock buttons start chooser activities, whose results return through onActivityResult
 * with request codes 1 and 2. A location lookup started in onCreateView answers through
 * onCityNameReceived, geoHandler and updateWeatherWidget. A default shared preferences listener,
 * registered in onCreateView and removed in onDestroyView, refreshes the city button when
 * default_city changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchMeApplication;
import com.fentetia.watchme.gson.PinYin;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.module.EditSmsBackListActivity;
import com.fentetia.watchme.module.weather.ChooseCityActivity;
import com.fentetia.watchme.module.weather.WeatherWidgetManager;
import com.fentetia.watchme.module.worldclock.ChooseWorldClockCityActivity;
import com.fentetia.watchme.view.PreferenceItemButton;
import com.fentetia.watchme.view.PreferenceItemToggle;

public class SettingsFragment extends BaseFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener,
               View.OnClickListener, CityChooserCallback {
    private PreferenceItemButton worldClockButton;
    private PreferenceItemButton smsRejectButton;
    private PreferenceItemButton cityButton;
    /**
     * Names selected in the world-clock database, read when the view is built; an empty string
     * shows the default text instead.
     */
    private String worldClockCity;

    /**
     * Set in onCreateView and used again in onDestroyView to unregister, so onDestroyView depends
     * on onCreateView having run.
     */
    private SharedPreferences prefs = null;

    /**
     * Receives the location results that onCityNameReceived posts: what 1 carries the city name, what 2
     * reports failure.
     */
    private Handler geoHandler = new FragmentGeoResultHandler(this);

    /**
     * Installs a new weather widget in manager slot 1 and refreshes it with the fragment's
     * context. FragmentGeoResultHandler calls this after both a located city and a failed lookup.
     */
    static void updateWeatherWidget(SettingsFragment fragment) {
        WeatherWidget widget = new WeatherWidget(1, 0, 2);
        WeatherWidgetManager.getInstance().registerListener(1, widget);
        widget.refresh(fragment.context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The city is located only while no watch link is up; the answer arrives later through
        // onCityNameReceived.
        if (!BtConnectionManager.connected) {
            LocationHelper.getInstance().startLocation(context, this);
        }

        // This registration is matched by the unregister in onDestroyView.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);

        final View root = inflater.inflate(R.layout.settings, container, false);

        // Each toggle shows the AppConfig value at build time with an on or off summary and sends
        // clicks to onClick. onClick later identifies the row from the clicked view's Integer tag.
        boolean enabled = AppConfig.phoneEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.phone))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.sendSmsAfterRejectPhone;
        ((PreferenceItemToggle) root.findViewById(R.id.send_sms_after_reject_phone))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.smsEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.sms))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.alarmClockEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.alarm_clock))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.calendarEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.calendar))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.emailEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.email))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.weiboEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.weibo))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.autoReconnect;
        ((PreferenceItemToggle) root.findViewById(R.id.auto_reconnect))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.musicControllerEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.music_controller))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.cameraControllerEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.camera_controller))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        enabled = AppConfig.findPhoneControllerEnabled;
        ((PreferenceItemToggle) root.findViewById(R.id.find_phone_controller))
        .setChecked(enabled)
        .setSummary(enabled ? getString(R.string.on) : getString(R.string.off))
        .setToggleClickListener(this);

        // The three button rows use plain click listeners, so onClick tells them apart by view id
        // before it falls back to the toggle tags.
        smsRejectButton = (PreferenceItemButton) root
                          .findViewById(R.id.sms_reject);
        smsRejectButton.setOnClickListener(this);

        cityButton = (PreferenceItemButton) root.findViewById(R.id.choose_city_btn);
        cityButton.setOnClickListener(this);

        // The stored city is shown unchanged for CN and TW defaults and through PinYin.cn2Spell
        // otherwise. onActivityResult applies the same rule when saving a chosen city.
        String city = AppConfig.defaultCity;

        if (!StringUtil.defaultCountry().equals("CN")
            && !StringUtil.defaultCountry().equals("TW")) {
            city = PinYin.cn2Spell(city);
        }

        cityButton.setSummaryText(city);

        worldClockButton = (PreferenceItemButton) root.findViewById(R.id.world_clock_btn);
        worldClockButton.setOnClickListener(this);
        // An empty selection shows the default world-clock text rather than a blank summary.
        worldClockCity = WatchMeApplication.worldClockDb.getSelectedNames();

        if (worldClockCity.equals("")) {
            worldClockButton.setSummaryText(getString(R.string.module_world_clock_default));
        } else {
            worldClockButton.setSummaryText(worldClockCity);
        }

        // Gives the shared DataUploader instance this fragment's context.
        DataUploader.getInstance().context = this.context;
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen name gets the same country conversion, then is saved, shown on the button and
        // followed by a new weather widget registered under key 1 and refreshed.
        if ((Activity.RESULT_OK == resultCode) && (requestCode == 1)) { // returned from ChooseCityActivity
            String city = data.getStringExtra("cityName");

            if (!StringUtil.defaultCountry().equals("CN")
                && !StringUtil.defaultCountry().equals("TW")) {
                city = PinYin.cn2Spell(city);
            }

            SettingsStore.getInstance().putString("default_city", city);
            cityButton.setSummaryText(city);
            WeatherWidget widget = new WeatherWidget(1, 0, 2);
            WeatherWidgetManager.getInstance().registerListener(1, widget);
            widget.refresh(context);
        }

        // Only the summary is updated from the cityInfo extra here, and then
        // ProtocolHelper.sendWorldClock is called.
        if ((Activity.RESULT_OK == resultCode) && (requestCode == 2)) { // returned from
            // ChooseWorldClockCityActivity
            String cityInfo = data.getStringExtra("cityInfo");

            if (cityInfo.equals("")) {
                worldClockButton.setSummaryText(getString(R.string.module_world_clock_default));
            } else {
                worldClockButton.setSummaryText(cityInfo);
            }

            ProtocolHelper.sendWorldClock();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final String TAG = "SettingsFragment";

    /**
     * Called back by LocationHelper after startLocation. A null or empty name reaches the handler as
     * failure (what 2).
     */
    @Override
    public void onCityNameReceived(String cityName) {
        Log2.log(TAG, "cityName:" + cityName);

        if (!TextUtils.isEmpty(cityName)) {
            Message msg = Message.obtain();
            msg.what = 1;
            // TextUtils.isEmpty guarantees at least one character, so the substring is valid. It
            // drops the final character: a four-character name reaches the handler as its first
            // three.
            msg.obj = cityName.substring(0, cityName.length() - 1);
            // The result is posted rather than handled here, so the toast, the stored city and the
            // widget update run on the handler's thread.
            geoHandler.sendMessage(msg);
        } else {
            geoHandler.sendEmptyMessage(2);
        }
    }
    @Override
    public void onClick(View view) {
        // Button rows are matched by view id; any other view is taken as a toggle switch.
        if (view.getId() == R.id.choose_city_btn) {
            Intent intent;
            // The current city goes in as cityName; the chooser's answer comes back with request
            // code 1.
            intent = new Intent(context, ChooseCityActivity.class);
            intent.putExtra("cityName", AppConfig.defaultCity);
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.world_clock_btn) {
            Intent intent = new Intent(context,
                                       ChooseWorldClockCityActivity.class);
            startActivityForResult(intent, 2);
        } else if (view.getId() == R.id.sms_reject) {
            // The SMS reject list opens without waiting for a result.
            Intent intent = new Intent(context, EditSmsBackListActivity.class);
            startActivity(intent);
        } else {
            // Flips the selected state, then takes the row two parents up to update its summary.
            // Example: if the phone toggle was selected, selected becomes false, phone_call is
            // stored as false and the summary reads off.
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            int id = ((Integer) view.getTag()).intValue();
            PreferenceItemToggle piToggle = (PreferenceItemToggle) view
                                            .getParent().getParent();

            // Each case stores under its own key; R.id.phone is the one whose key, phone_call,
            // differs from the id name.
            switch (id) {
                case R.id.phone:

                    SettingsStore.getInstance().putBoolean("phone_call", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.send_sms_after_reject_phone:
                    SettingsStore.getInstance().putBoolean("send_sms_after_reject_phone", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.sms:

                    SettingsStore.getInstance().putBoolean("sms", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.auto_reconnect:
                    SettingsStore.getInstance().putBoolean("auto_reconnect", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.calendar:

                    SettingsStore.getInstance().putBoolean("calendar", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.alarm_clock:

                    SettingsStore.getInstance().putBoolean("alarm_clock", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.email:

                    SettingsStore.getInstance().putBoolean("email", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.weibo:

                    SettingsStore.getInstance().putBoolean("weibo", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.music_controller:

                    SettingsStore.getInstance().putBoolean("music_controller",
                            selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.camera_controller:

                    SettingsStore.getInstance().putBoolean("camera_controller",
                            selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                case R.id.find_phone_controller:

                    SettingsStore.getInstance().putBoolean(
                        "find_phone_controller", selected);
                    piToggle.setSummary(
                    selected ? getString(R.string.on) : getString(R.string.off));
                    break;

                // A tag id with no case here changes only the selected state.
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so preference changes stop reaching this
        // fragment once its view is torn down.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences,
                                          String key) {
        // Only default_city is watched. The summary falls back to the default-city string resource
        // when the key is absent, and the name is shown as stored, without the country conversion
        // applied in onCreateView.
        if (key.equals("default_city")) {
            cityButton.setSummaryText(prefs.getString(key,
                                      getString(R.string.module_weather_default_city)));
        }
    }

}
