/*
 * Shows an about screen whose top text is the current-version label followed by the app version
 * name.
 */
package com.fentetia.watchme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;

public class AboutActivity extends Activity {
    private TextView versionView;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        versionView = (TextView) findViewById(R.id.about_top); 
        // No separator is added between the two parts, so any spacing belongs in the label
        // resource.
        versionView.setText(getString(R.string.current_version) + Utils.getInstance().getAppVersionName());
    }
}
