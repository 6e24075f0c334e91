/*
 * Runs the settings screen: a connection-state icon that also connects or disconnects, on/off
 * toggles saved through SettingsStore, a weather city and world-clock cities picked in child
 * activities, and a popup menu with about, update check, test message and disconnect entries.
 * onCreate must run first, since it finds the views, builds the popup and registers the broadcast
 * receiver and preference listener that onDestroy later removes. Clicks from every control arrive
 * at onClick, which first acts on the view id and then flips the view's selected state, saving it
 * when the view carries an Integer tag. Picker results come back through onActivityResult under
 * request codes 1 and 2, and a located city name reaches GeoResultHandler as a message.
 */
package com.fentetia.watchme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchmeService;
import com.fentetia.watchme.gson.PinYin;
import com.fentetia.watchme.gson.StringUtil;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.module.EditSmsBackListActivity;
import com.fentetia.watchme.module.weather.ChooseCityActivity;
import com.fentetia.watchme.module.weather.WeatherWidgetManager;
import com.fentetia.watchme.module.worldclock.WorldClockActivity;
import com.fentetia.watchme.view.PreferenceItemButton;
import com.fentetia.watchme.view.PreferenceItemToggle;

import java.util.Date;
import java.util.Random;

import unnamed.AppConfig;
import unnamed.BtConnectionManager;
import unnamed.CityChooserCallback;
import unnamed.GeoResultHandler;
import unnamed.Log2;
import unnamed.LocationHelper;
import unnamed.ProtocolHelper;
import unnamed.SettingsUpdateCheckTask;
import unnamed.SettingsDisconnectDialog;
import unnamed.SettingsStateReceiver;
import unnamed.SettingsStore;
import unnamed.UpdateManager;
import unnamed.WeatherWidget;

public class SettingsActivity extends Activity 
    implements SharedPreferences.OnSharedPreferenceChangeListener, 
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, CityChooserCallback {

    /**
     * Anchor view under which the popup menu drops down; it is set in onCreate.
     */
    private View topBar = null;
    /**
     * Static, so the value is shared by every instance; when false, the menu's update entry shows
     * a toast and onCreate skips the delayed update check.
     */
    private static boolean updateEnabled = true;

    /**
     * Holds the running frame animation so that a later state change can stop it before swapping
     * the icon.
     */
    private AnimationDrawable connectAnimation = null;
    private SharedPreferences preferences = null;

    /**
     * Registered in onCreate for the connection-state broadcast and unregistered in onDestroy.
     */
    private BroadcastReceiver connectReceiver = new SettingsStateReceiver(this);

    /**
     * Receives message 1 carrying a trimmed city name, or message 2 when no name was found; both
     * are sent by onCityNameReceived.
     */
    private Handler handler = new GeoResultHandler(this);
    private ImageView connectIcon;
    private ImageButton moreMenuButton;
    private PopupWindow moreMenu;

    private PreferenceItemButton cityButton;
    private PreferenceItemButton worldClockButton;
    private PreferenceItemButton smsRejectButton;

    /**
     * Static width in pixels, taken in onCreate and used by onClick to right-align the popup.
     */
    private static int screenWidth;

    private String worldClockCities;
    
    private int pingCount = 0;

    public SettingsActivity() {
        // Unused sample data
        Random random = new Random();
        String[] cases = {"AlexReed", "BenCarter", "ClaraWells", "DanielMoss", "EllaGrant", "FrankHale", "GraceLynn", "HenryPike", "IvyNorth"};
        String[] contents = {"Hi~~~~", "Ni hao", "Thank you~", "Hello !", "International Big Mouth", "Say you la la", "Work Happy!!!", "Did good job!!!"};
    }
    
    /**
     * Maps BtConnectionManager.connState to the icon: 1 shows nav_sleep, 2 plays the
     * nav_connect_anim animation, 3 shows nav_idle, and any other value leaves the current image.
     * Each case stops a running animation first, so moving from state 2 to 1 or 3 does not leave
     * frames advancing.
     */
    private void updateConnectIcon() {
        switch (BtConnectionManager.connState) {
            case 1:

                if (null != connectAnimation) {
                    connectAnimation.stop();
                }
                connectIcon.setImageResource(R.drawable.nav_sleep);
                break;
            case 2:
                if (null != connectAnimation) {
                    connectAnimation.stop();
                }

                if (null != connectIcon) {
                    connectIcon.setImageResource(R.drawable.nav_connect_anim);
                    // The drawable must be an AnimationDrawable for this cast; it is read back
                    // from the view after setImageResource so that the object started is the one
                    // being displayed.
                    connectAnimation = (AnimationDrawable) connectIcon.getDrawable();
                    connectAnimation.start();
                }
                break;
            case 3:
                if (null != connectAnimation) {
                    connectAnimation.stop();
                }
                connectIcon.setImageResource(R.drawable.nav_idle);
                break;
            default:
                break;
        }
    }
    
    /**
     * Static entry point that lets outside code holding only the activity reach the private icon
     * update.
     */
    public static void refreshConnectIcon(SettingsActivity activity) {
        activity.updateConnectIcon();
    }
    
    /**
     * Same pattern for the private weather refresh.
     */
    public static void refreshWeatherWidget(SettingsActivity activity) {
        activity.requestWeatherWidgetUpdate();
    }
    
    /**
     * Each call builds a new WeatherWidget, registers it with WeatherWidgetManager under key 1 and
     * asks it to refresh against this activity.
     */
    private void requestWeatherWidgetUpdate() {
        WeatherWidget widget = new WeatherWidget(1, 0, 2);
        WeatherWidgetManager.getInstance().registerListener(1, widget);
        widget.refresh(this);
    }
    
    /**
     * Does nothing when the popup is null or already hidden, so every menu action and onDestroy
     * can call it unconditionally.
     */
    private void dismissMoreMenu() {
    	if(moreMenu != null&& moreMenu.isShowing()) {
    		moreMenu.dismiss();
    	}
    }

    /**
     * Joins the two stored city names with "/", for example "London" and "Tokyo" give
     * "London/Tokyo"; with neither set it gives "".
     */
    private static String getWorldClockCities() {
        StringBuilder builder = new StringBuilder(String.valueOf(SettingsStore.getInstance()
                .getString("world_clock_city_one_name")));
        builder.append("/").append(
                SettingsStore.getInstance().getString(
                        "world_clock_city_two_name"));
        // A length of 1 means only the "/" is left, which happens only when both names are empty;
        // a single empty name still yields text, for example "London/".
        return builder.length() == 1 ? "" : builder.toString();
    }

    /**
     * Without a network only a toast appears; otherwise UpdateManager for the given context runs
     * the check with both flags passed through unchanged.
     */
    public final void checkUpdate(Context context, boolean showMsg, 
        boolean updateAll) {
        if (!Utils.getInstance().checkConnection()) {
            Utils.showToast(getString(R.string.txt_no_network_tips));
        } else {
            UpdateManager.getInstance(context).checkUpdate(showMsg, updateAll);
        }

    }

    @Override
    public final void onCityNameReceived(String city) {
        Log2.log("SettingsActivity", "cityName:" + city);
        // TextUtils.isEmpty covers both null and "", and both lead to message 2; the check also
        // keeps substring from being called with an end index of -1.
        if (!TextUtils.isEmpty(city)) {
            Message msg = Message.obtain();
            msg.what = 1;
            // Drops the final character, so "Paris." becomes "Paris"; a one-character name becomes
            // "".
            msg.obj = city.substring(0, city.length() - 1);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the city picker started from onClick; data must carry a "cityName"
        // extra.
        if (RESULT_OK == resultCode && requestCode == 1) {
            String city = data.getStringExtra("cityName");
            // Outside the CN and TW default countries the name is converted with PinYin.cn2Spell
            // before it is stored and shown; onCreate applies the same rule.
            if (!StringUtil.defaultCountry().equals("CN")
                    && !StringUtil.defaultCountry().equals("TW")) {
                city = PinYin.cn2Spell(city);
            }
            SettingsStore.getInstance().putString("default_city", city);
            cityButton.setSummaryText(city);
            requestWeatherWidgetUpdate();
        }
        // Request code 2 is the world-clock picker; the summary is rebuilt from the stored names
        // and the clocks are sent on with ProtocolHelper.sendWorldClock.
        if (RESULT_OK == resultCode && requestCode == 2) {
            String summaryText = getWorldClockCities();
            if (summaryText.equals("")) {
                worldClockButton.setSummaryText(getString(R.string.module_world_clock_default));
            } else {
                worldClockButton.setSummaryText(summaryText);
            }
            ProtocolHelper.sendWorldClock();
        }
        // Runs after both branches, so the base class sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // As in MainActivity, back opens the home screen and leaves this activity running instead
        // of finishing it.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(home);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onClick(View v) {
        boolean selected = false;

        // The first switch performs the action for the clicked id; every click then also reaches
        // the selection toggle below.
        switch (v.getId()) {
            case R.id.choose_city_btn:
                // The current AppConfig.defaultCity is passed in, and the picker answers under
                // request code 1.
                Intent chooseCity = new Intent(this, ChooseCityActivity.class);
                chooseCity.putExtra("cityName", AppConfig.defaultCity);
                startActivityForResult(chooseCity, 1);
                break;
            case R.id.main_connect_state:
                // State 1 sends WatchmeService the saved address with do_what 1; states 2 and 3
                // both call destroyBt2; any other state does nothing.
                switch (BtConnectionManager.connState) {

                    case 1:
                        String btMac = AppConfig.btMac;
                        Intent intent = new Intent();
                        intent.setClass(this, WatchmeService.class);
                        intent.putExtra("bt_mac", btMac);
                        intent.putExtra("do_what", 1);
                        startService(intent);
                        break;

                    case 2:
                        BtConnectionManager.destroyBt2();
                        break;
                    case 3:
                        BtConnectionManager.destroyBt2();
                        break;

                    default:
                        break;
                }
                break;
            case R.id.more_menu_btn:
                
                // The x offset right-aligns the menu: with a 1080 px screen, a 400 px menu and a
                // 20 px margin it is 1080 - 400 - 20 = 660 px from topBar's left edge.
                moreMenu.showAsDropDown(topBar, screenWidth - moreMenu.getWidth() - (int) getResources().getDimension(R.dimen.list_more_menu_2_margin_right), 
                                        (int) getResources().getDimension(R.dimen.list_more_menu_2_margin_top));
                break;
            case R.id.about:
            	dismissMoreMenu();
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.update:
            	dismissMoreMenu();
                // When updates are disabled the entry only shows a toast; otherwise the check runs
                // with both flags true.
                if (updateEnabled) {
                	checkUpdate(this, true, true);
                }else {
                	Utils.showToast(getString(R.string.not_surport_update));
                }
                break;

            case R.id.ping:
                dismissMoreMenu();
                String submitTo = getString(R.string.bt_connect_text);
                String content = getString(R.string.bt_connect_success);
                pingCount = ++pingCount % 2;
                // The test message goes out through ProtocolHelper.sendSMS only while
                // AppConfig.smsEnabled is set; otherwise a fixed English toast appears.
                if (AppConfig.smsEnabled) {
                	ProtocolHelper.sendSMS("110", submitTo, content, new Date());
                } else {
                	Utils.showToast("SMS Info is closed");
                }
                break;
                
            case R.id.disconnect_exit:
            	dismissMoreMenu();
                new SettingsDisconnectDialog(this, 
                        this).create().show();
                break;
            case R.id.sms_reject:
                startActivity(new Intent(this, EditSmsBackListActivity.class));
                break;
            case R.id.world_clock_btn:
                // Request code 2 links this picker to the world-clock branch of onActivityResult.
                startActivityForResult(new Intent(this, WorldClockActivity.class), 2);
                break;
            default:
                break;
        }
        // Selection flips for every clicked view, menu entries and buttons included; only views
        // whose tag is set go on to save the new state.
        selected = !v.isSelected();
        v.setSelected(selected);
        if (v.getTag() != null) {
            // The tag must be an Integer for this cast, and its value names the toggle row, so a
            // row id such as R.id.sms selects the key "sms".
            switch ((Integer) v.getTag()) {
                case R.id.phone:
                    // The clicked view must sit two levels below its PreferenceItemToggle row,
                    // since the summary is updated through getParent().getParent(); each case
                    // repeats this with its own key.
                    SettingsStore.getInstance().putBoolean("phone_call", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.sms:
                    SettingsStore.getInstance().putBoolean("sms", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.alarm_clock:
                    SettingsStore.getInstance().putBoolean("alarm_clock", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.weibo:
                    SettingsStore.getInstance().putBoolean("weibo", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.email:
                    SettingsStore.getInstance().putBoolean("email", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.calendar:
                    SettingsStore.getInstance().putBoolean("calendar", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.music_controller:
                    SettingsStore.getInstance().putBoolean("music_controller", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.camera_controller:
                    SettingsStore.getInstance().putBoolean("camera_controller", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.find_phone_controller:
                    SettingsStore.getInstance().putBoolean("find_phone_controller", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.send_sms_after_reject_phone:
                    SettingsStore.getInstance().putBoolean("send_sms_after_reject_phone", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                case R.id.auto_reconnect:
                    SettingsStore.getInstance().putBoolean("auto_reconnect", selected);
                    ((PreferenceItemToggle) v.getParent().getParent())
                            .setSummary(selected ? getString(R.string.on) : getString(R.string.off));
                    break;
                default:
                    break;
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        // Location lookup starts only while no Bluetooth connection exists; this activity is the
        // callback, so a found city arrives at onCityNameReceived.
        if (!BtConnectionManager.connected) {
            LocationHelper.getInstance().startLocation(this, this);
        }

        if (updateEnabled) {
            if (!Utils.getInstance().checkConnection()) {
                Utils.showToast(getString(R.string.txt_no_network_tips));
            } else {
                // With a network, SettingsUpdateCheckTask runs after one second on a Handler bound
                // to the main thread's looper; without one, only the toast appears.
                new Handler().postDelayed(new SettingsUpdateCheckTask(this), 1000L);
            }
        }

        connectIcon = (ImageView) findViewById(R.id.main_connect_state);
        connectIcon.setOnClickListener(this);
        // This image stays, unstarted, only when connState is outside 1 to 3; otherwise
        // updateConnectIcon below replaces it.
        connectIcon.setImageResource(R.drawable.nav_connect_anim);

        moreMenuButton = (ImageButton) findViewById(R.id.more_menu_btn);
        moreMenuButton.setOnClickListener(this);

        // Runs after connectIcon is found, since cases 1 and 3 use the view directly.
        updateConnectIcon();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentetia.watchme.update_conn_state");
        registerReceiver(connectReceiver, filter);

        topBar = findViewById(R.id.main_top);
        moreMenu = new PopupWindow(this);
        View menuView = LayoutInflater.from(this).inflate(R.layout.list_more_menu2, null);
        menuView.findViewById(R.id.about).setOnClickListener(this);
        menuView.findViewById(R.id.update).setOnClickListener(this);

        menuView.findViewById(R.id.ping).setOnClickListener(this);


        menuView.findViewById(R.id.disconnect_exit).setOnClickListener(this);
        // A non-null background is what lets a focusable, outside-touchable PopupWindow close on a
        // touch outside it on older platform versions.
        moreMenu.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        moreMenu.setContentView(menuView);
        moreMenu.setFocusable(true);
        moreMenu.setOutsideTouchable(true);
        // This fixed width is what onClick reads back through getWidth to place the menu.
        moreMenu.setWidth((int) getResources().getDimension(R.dimen.list_more_menu_2_width));
        moreMenu.setHeight((int) getResources().getDimension(R.dimen.list_more_menu_2_height));
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // Registers for default SharedPreferences changes, which onSharedPreferenceChanged filters
        // to "default_city"; the toggles below then take their checked state and On/Off summary
        // from AppConfig flags and send clicks to onClick, which saves them by tag.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        ((PreferenceItemToggle) findViewById(R.id.phone)).setChecked(AppConfig.phoneEnabled)
                .setSummary(AppConfig.phoneEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.send_sms_after_reject_phone))
                .setChecked(AppConfig.sendSmsAfterRejectPhone)
                .setSummary(
                        AppConfig.sendSmsAfterRejectPhone ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.sms)).setChecked(AppConfig.smsEnabled)
                .setSummary(AppConfig.smsEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.alarm_clock)).setChecked(AppConfig.alarmClockEnabled)
                .setSummary(AppConfig.alarmClockEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.calendar)).setChecked(AppConfig.calendarEnabled)
                .setSummary(AppConfig.calendarEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.email)).setChecked(AppConfig.emailEnabled)
                .setSummary(AppConfig.emailEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.weibo)).setChecked(AppConfig.weiboEnabled)
                .setSummary(AppConfig.weiboEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.auto_reconnect)).setChecked(AppConfig.autoReconnect)
                .setSummary(AppConfig.autoReconnect ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.music_controller)).setChecked(AppConfig.musicControllerEnabled)
                .setSummary(AppConfig.musicControllerEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.camera_controller)).setChecked(AppConfig.cameraControllerEnabled)
                .setSummary(AppConfig.cameraControllerEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);
        ((PreferenceItemToggle) findViewById(R.id.find_phone_controller)).setChecked(AppConfig.findPhoneControllerEnabled)
                .setSummary(AppConfig.findPhoneControllerEnabled ? getString(R.string.on) : getString(R.string.off))
                .setToggleClickListener(this);

        smsRejectButton = (PreferenceItemButton) findViewById(R.id.sms_reject);
        smsRejectButton.setOnClickListener(this);

        cityButton = (PreferenceItemButton) findViewById(R.id.choose_city_btn);
        cityButton.setOnClickListener(this);
        // The summary starts from AppConfig.defaultCity, converted for other countries as in
        // onActivityResult.
        String city = AppConfig.defaultCity;
        if (!StringUtil.defaultCountry().equals("CN")
                && !StringUtil.defaultCountry().equals("TW")) {
            city = PinYin.cn2Spell(city);
        }
        cityButton.setSummaryText(city);

        worldClockButton = (PreferenceItemButton) findViewById(R.id.world_clock_btn);
        worldClockButton.setOnClickListener(this);
        worldClockCities = getWorldClockCities();
        // Falls back to the module_world_clock_default text when no city names are stored.
        if (worldClockCities.equals("")) {
            worldClockButton.setSummaryText(getString(R.string.module_world_clock_default));
        } else {
            worldClockButton.setSummaryText(worldClockCities);
        }

    }

    @Override
    protected void onDestroy() {
    	// Closes the popup if it is showing, so it is not left attached to a destroyed window,
    	// then removes the two listeners that onCreate registered.
    	dismissMoreMenu();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(connectReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
        String key) {
        // Only "default_city" updates the UI; a missing value falls back to
        // module_weather_default_city.
        if (key.equals("default_city")) {
            String summary = preferences.getString(key, getString(R.string.module_weather_default_city));
            cityButton.setSummaryText(summary);
        }
    }
}
