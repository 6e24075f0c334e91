/*
 * Acts as the launch screen: it initialises SettingsStore, starts WatchmeService, then either
 * shows a fragment or hands over to SettingsActivity, depending on startupPage and the Bluetooth
 * connection state. A MainRedirectReceiver listens for the connection-state broadcast while the
 * activity lives. The activity is added to ActivityStack in onCreate and removed in onDestroy.
 */
package com.fentetia.watchme;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fentetia.watchme.core.WatchmeService;

import unnamed.ActivityStack;
import unnamed.FragmentTransaction;
import unnamed.BtConnectionManager;
import unnamed.ConnectingFragment;
import unnamed.MainFragment;
import unnamed.MainRedirectReceiver;
import unnamed.SettingsStore;
import unnamed.BaseFragment;

public class MainActivity extends FragmentActivity {
    /**
     * A value of 0 shows MainFragment; any other value takes the connection-state path in
     * onCreate.
     */
    private int startupPage = 1;
    
    private BroadcastReceiver connectReceiver = new MainRedirectReceiver(this);
    
    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing this activity.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(i);
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        SettingsStore.getInstance().init(this);
        
        Intent intent = new Intent();
        intent.setClass(this, WatchmeService.class);
        // The service gets an empty address and do_what -1, unlike the request in
        // SettingsActivity, which passes the saved address with do_what 1.
        intent.putExtra("bt_mac", "");
        intent.putExtra("do_what", -1);
        startService(intent);
        
        FragmentTransaction ft = fragmentManager.getTransaction();
        if (this.startupPage == 0) {
            ft.replace(android.R.id.content, BaseFragment.instantiate(this, MainFragment.class.getName()));
            ft.commit();
        } else {
            // In state 3 this activity finishes and opens SettingsActivity; in any other state
            // ConnectingFragment fills the content view.
            if (BtConnectionManager.connState == 3) {
                finish();
                startActivity(new Intent(this, SettingsActivity.class));
            } else {
                ft.replace(android.R.id.content, BaseFragment.instantiate(this, ConnectingFragment.class.getName()));
                ft.commit();
            }
        }
        
        IntentFilter filter = new IntentFilter("com.fentetia.watchme.update_conn_state");
        registerReceiver(connectReceiver, filter);
        
        ActivityStack.getInstance().activities.add(this);
    }
    
    

    @Override
    protected void onDestroy() {
    	ActivityStack.getInstance().activities.remove(this);
        unregisterReceiver(connectReceiver);
        super.onDestroy();
    }
}
