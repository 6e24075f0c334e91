/*
 * Shows the two world-clock slots as buttons whose text is the saved city info read from
 * SettingsStore. A tap opens ChooseWorldClockCityActivity with "which_city" 1 or 2 and request
 * code 10 or 11. onActivityResult then puts the returned "cityInfo" on the matching button. A long
 * press on a slot that has saved info asks whether to clear it. Leaving by the back key or the
 * previous button finishes with RESULT_OK and an empty intent.
 */
package com.fentetia.watchme.module.worldclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fentetia.cwatch.R;

import unnamed.CityNameClickListener;
import unnamed.NoOpClickListener;
import unnamed.SettingsStore;

public class WorldClockActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    private Button cityOneButton;
    private Button cityTwoButton;
    private Button backButton;
    private AlertDialog.Builder dialogBuilder;

    /**
     * These static accessors let code outside the class reach the buttons.
     */
    public static Button getCityOneButton(WorldClockActivity activity) {
        return activity.cityOneButton;
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Builds a new dialog each time. The slot number reaches only the confirm button's listener,
     * which also receives this activity.
     */
    private void showClearDialog(int cityIndex) {
        dialogBuilder = (new AlertDialog.Builder(this)).setTitle(getString(R.string.coolwatch_clear_world_clock));
        dialogBuilder.setPositiveButton(getString(R.string.confirm_dialog_title), new CityNameClickListener(this, cityIndex));
        dialogBuilder.setNegativeButton(getString(R.string.edit_widget_cancel), new NoOpClickListener(this));
        dialogBuilder.create().show();
    }

	public static Button getCityTwoButton(WorldClockActivity activity) {
        return activity.cityTwoButton;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 belongs to slot one and 11 to slot two. A chooser closed without a pick
        // leaves the button text unchanged.
        if (RESULT_OK == resultCode && requestCode == 10) {
            String cityInfo = intent.getStringExtra("cityInfo");
            cityOneButton.setText(cityInfo);
        }
        if (RESULT_OK == resultCode && requestCode == 11) {
            String cityInfo = intent.getStringExtra("cityInfo");
            cityTwoButton.setText(cityInfo);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Replaces the default back action so the caller gets RESULT_OK rather than the cancelled
     * result.
     */
    public void onBackPressed() {
        finishWithResult();
    }

    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.previous :
                finishWithResult();
                break;
            case R.id.city_one :
                intent = new Intent(this, ChooseWorldClockCityActivity.class);
                intent.putExtra("which_city", 1);
                startActivityForResult(intent, 10);
                break;

            case R.id.city_two :
                intent = new Intent(this, ChooseWorldClockCityActivity.class);
                intent.putExtra("which_city", 2);
                startActivityForResult(intent, 11);
                break;
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.world_clock_two);
        backButton = (Button)findViewById(R.id.previous);
        backButton.setOnClickListener(this);
        cityOneButton = (Button)findViewById(R.id.city_one);
        // These key names match the ones ChooseWorldClockCityActivity writes for slots one and
        // two.
        cityOneButton.setText(SettingsStore.getInstance().getString("world_clock_city_one_info"));
        cityOneButton.setOnClickListener(this);
        cityOneButton.setOnLongClickListener(this);
        cityTwoButton = (Button)findViewById(R.id.city_two);
        cityTwoButton.setText(SettingsStore.getInstance().getString("world_clock_city_two_info"));
        cityTwoButton.setOnClickListener(this);
        cityTwoButton.setOnLongClickListener(this);
    }

    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.city_one :
                // With nothing saved, the long press is not consumed, so releasing the touch is
                // handled as an ordinary click that opens the chooser.
                if (SettingsStore.getInstance().contains("world_clock_city_one_info")) {
                    showClearDialog(1);
                    return true;
                }
                break;
            case R.id.city_two :
                if (SettingsStore.getInstance().contains("world_clock_city_two_info")) {
                    showClearDialog(2);
                    return true;
                }
                break;
        }
        return false;
    }

}
