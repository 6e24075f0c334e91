/*
 * Screen for choosing a weather city, which is returned to the caller as the "cityName" extra with
 * RESULT_OK. The user can type a name with autocomplete over the hot-city list, tap a hot city in
 * the grid, or tap the first grid cell to locate the device. The location result comes back
 * through onCityNameReceived and is posted to a CityChooseHandler. The two static helpers let code
 * outside the class dismiss the progress dialog or finish with a city.
 */
package com.fentetia.watchme.module.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;

import unnamed.CityChooseHandler;
import unnamed.CityChooserCallback;
import unnamed.Log2;
import unnamed.LocationHelper;

public class ChooseCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, CityChooserCallback {
    private String[] cities;
    private AutoCompleteTextView cityInput;
    private ProgressDialog progressDialog;
	 /**
	  * Created during field initialisation, so it is bound to the looper of the thread
	  * constructing the activity, normally the main thread. onCityNameReceived passes its result
	  * through this handler rather than touching views directly.
	  */
	 private Handler handler = new CityChooseHandler(this);
    /**
     * Does nothing if no location lookup has created the dialog yet.
     */
    public static void dismissProgressDialog(ChooseCityActivity chooseCityActivity) {
        ProgressDialog progressDialog = chooseCityActivity.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public static void returnCityName(ChooseCityActivity chooseCityActivity, String cityName) {
        chooseCityActivity.finishWithCity(cityName);
    }

    private void finishWithCity(String cityName) {
        Intent intent = new Intent();
        intent.putExtra("cityName", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onCityNameReceived(String cityName) {
        Log2.log("ChooseCityActivity", "cityName:" + cityName);
        if (!TextUtils.isEmpty(cityName)) {
            Message message = Message.obtain();
            message.what = 1;
            // Message 1 carries the name without its last character, so a 6-character name arrives
            // as its first 5. A null or empty name sends message 2 instead.
            message.obj = cityName.substring(0, cityName.length() - 1);
            handler.sendMessage(message);
            return;
        } else {
            handler.sendEmptyMessage(2);
            return;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous :
                finish();
                break;
            case R.id.ok_btn :
                // Checking the trimmed text as well rejects input made only of spaces with a
                // toast; accepted text is returned untrimmed.
                if (!TextUtils.isEmpty(cityInput.getText()) && !TextUtils.isEmpty(cityInput.getText().toString().trim())) {
                    finishWithCity(cityInput.getText().toString());
                    return;
                } else {
                    Utils.showToast(R.string.module_weather_choose_city_entry_empty);
                    return;
                }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.choose_city);
        String[] topCities = getResources().getStringArray(R.array.top_cities_hot);
        ArrayAdapter inputAdapter = new ArrayAdapter(this, R.layout.topcities_autocomplete_list_item, topCities);
        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        cityInput = (AutoCompleteTextView)findViewById(R.id.city_txt);
        cityInput.setAdapter(inputAdapter);
        String cityName = getIntent().getStringExtra("cityName");
        if (!TextUtils.isEmpty(cityName)) {
            cityInput.setText(cityName);
            // Selecting the preset name lets typing replace it. The drop-down is dismissed because
            // setText starts autocomplete filtering.
            cityInput.setSelection(0, cityInput.getText().length());
            cityInput.dismissDropDown();
        }
        int count = topCities.length;
        cities = new String[count + 1];
        // Hot cities are shifted up one slot, so grid position n shows topCities[n - 1] and
        // position 0 is left for the locate entry.
        System.arraycopy(topCities, 0, cities, 1, count);
        // first entry triggers location lookup
        cities[0] = getString(R.string.module_weather_choose_city_listitem_first);
        ArrayAdapter gridAdapter = new ArrayAdapter(this, R.layout.topcities_list_item, R.id.city_name_txt, cities);
        GridView gridView = (GridView)findViewById(R.id.top_cities);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Locating needs a network connection. The progress dialog is created on the first locate
        // tap, can be cancelled with the back key, and is shown again on later taps.
        if (position != 0) {
            finishWithCity(cities[position]);
            return;
        } else if (!Utils.getInstance().checkConnection()) {
            Utils.showToast(getString(R.string.txt_no_network_tips));
            return;
        } else {
            LocationHelper.getInstance().startLocation(this, this);
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, getText(R.string.module_weather_choose_city_positioning_tips), false, true);
                return;
            } else {
                progressDialog.show();
                return;
            }
        }
    }
}
