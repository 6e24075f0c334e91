/*
 * Screen for viewing and editing the list of quick-reply SMS texts. onCreate loads the list
 * through CallerManager into a SmsBackListAdapter, and every later change goes through that same
 * list. The edit button switches between view mode and edit mode. Edit mode shows the add and
 * delete buttons, row checkboxes and the bottom bar. Leaving edit mode through the edit button
 * saves the list. Back or previous while still editing asks whether to save or drop the changes.
 */
package com.fentetia.watchme.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.gson.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.SettingsStore;
import unnamed.EditBackAnimationListener;
import unnamed.FinishClickListener;
import unnamed.SaveClickListener;
import unnamed.NoOpCancelListener;
import unnamed.SmsBackListAdapter;
import unnamed.SmsItemViewHolder;
import unnamed.ProtocolHelper;

public class EditSmsBackListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public Button addButton;
    private SmsBackListAdapter adapter;
    /**
     * Entry dialog for a new text, built on the first add and reused afterwards. smsEdit is the
     * field inside it.
     */
    private AlertDialog dialog;
    public Button deleteButton;
    /**
     * Mode flag: -1 until onCreate sets it to 0 (view mode), and 1 while editing; back, previous
     * and row clicks all branch on 1.
     */
    public int editState = -1;
    public Button editButton;
    private ListView listView;
    private RelativeLayout bottomBar;
    /**
     * Raw list of String texts, shared with the adapter through setItems and serialized as a whole
     * on save.
     */
    private ArrayList smsList;
    private EditText smsEdit;
    private Animation animation;

    /**
     * Static accessor exposing the private adapter of the given activity.
     */
    public static SmsBackListAdapter getAdapter(EditSmsBackListActivity activity) {
        return activity.adapter;
    }

    /**
     * Drop goes to FinishClickListener and save to SaveClickListener. Outside touches are ignored,
     * so the user has to pick a button or press back, which runs the no-op cancel listener.
     */
    private void showUnsaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setMessage(getString(R.string.edit_sms_unsave_notify));
        builder.setNegativeButton(R.string.edit_sms_drop, new FinishClickListener(this));
        builder.setPositiveButton(R.string.edit_sms_save, new SaveClickListener(this));
        AlertDialog unsaveDialog = builder.create();
        unsaveDialog.setCanceledOnTouchOutside(false);
        unsaveDialog.show();
        unsaveDialog.setOnCancelListener(new NoOpCancelListener(this));
    }

    /**
     * Plays the slide-down exit animation on the bottom bar, with an EditBackAnimationListener
     * built from this activity attached to it.
     */
    public final void hideBottomBar() {
        this.animation = AnimationUtils.loadAnimation(this, R.anim.up2down_exit);
        this.animation.setAnimationListener(new EditBackAnimationListener(this));
        this.bottomBar.startAnimation(this.animation);
    }

    /**
     * Serializes the whole current list and stores it under "sms_send_list", then sends the JSON
     * named by AppConfig.smsReplyJson through ProtocolHelper.
     */
    public final void saveSmsList() {
        // The returned instance is not kept; serializeProviders is called statically.
        CallerManager.getInstance();
        String jsonStr = CallerManager.serializeProviders(this.smsList);
        SettingsStore.getInstance().putString("sms_send_list", jsonStr);
        ProtocolHelper.sendJsonFileToApplication(AppConfig.smsReplyJson);
    }

    /**
     * Unsaved edits (editState 1) go through the save-or-drop dialog instead of closing straight
     * away.
     */
    public void onBackPressed() {
        if (this.editState == 1) {
            showUnsaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                if (this.editState == 1) {
                    showUnsaveDialog();
                    return;
                } else {
                    finish();
                    return;
                }
            // In view mode, this enters editing: checked states are cleared before the checkboxes
            // are shown, so no earlier ticks carry over. In edit mode, it hides the bar, switches
            // back to view mode and saves.
            case R.id.edit_sms:
                if (this.editState == 0) {
                    this.editButton.setText(R.string.module_save);
                    this.addButton.setVisibility(View.VISIBLE);
                    this.deleteButton.setVisibility(View.VISIBLE);
                    this.adapter.resetCheckedStates();
                    this.adapter.showCheckboxes = true;
                    this.adapter.notifyDataSetChanged();
                    this.editState = 1;
                    this.animation = AnimationUtils.loadAnimation(this, R.anim.down2up_enter);
                    this.bottomBar.startAnimation(this.animation);
                    return;
                }
                hideBottomBar();
                this.editButton.setText(R.string.module_edit);
                this.adapter.showCheckboxes = false;
                this.adapter.notifyDataSetChanged();
                this.editState = 0;
                saveSmsList();
                return;
            // Only hides the dialog; it stays cached for the next add.
            case R.id.cancel:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    return;
                }
                return;
            case R.id.ok:
                // A blank or whitespace-only entry is rejected, but the stored text is the
                // untrimmed input, so "  hi " is kept with its spaces.
                if (this.smsEdit == null || TextUtils.isEmpty(this.smsEdit.getText().toString().trim())) {
                    Utils.showToast(R.string.txt_can_not_be_empty);
                    return;
                }
                String sms = this.smsEdit.getText().toString();
                this.smsList.add(sms);
                // setItems hands the grown list to the adapter so the new row shows.
                this.adapter.setItems(this.smsList);
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    return;
                }
                return;
            case R.id.add_btn:
                // The list is capped at 10 entries: with 10 already present, the add is refused
                // with a toast.
                if (this.smsList.size() >= 10) {
                    Utils.showToast(R.string.module_call_reject_add_max_num);
                    return;
                }
                if (this.dialog == null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View entryView = inflater.inflate(R.layout.sms_text_entry, null);
                    entryView.findViewById(R.id.ok).setOnClickListener(this);
                    entryView.findViewById(R.id.cancel).setOnClickListener(this);
                    this.smsEdit = (EditText) entryView.findViewById(R.id.sms_edit);
                    this.dialog = new AlertDialog.Builder(this).setTitle(R.string.module_call_reject_add_title).setView(entryView).create();
                }
                // The text field is cleared on each show because the dialog and its field are
                // reused.
                this.smsEdit.setText("");
                this.dialog.show();
                return;
            case R.id.delete_btn:
                // Checked states come from the adapter's static map, keyed by row position and
                // filled by onItemClick. The positions are mapped to texts before any removal, so
                // the indices still match the list.
                HashMap<Integer, Boolean> delMap = SmsBackListAdapter.getCheckedStates();
                if (delMap.containsValue(Boolean.valueOf(true))) {
                    ArrayList<String> remove = new ArrayList();
                    for (int i = 0; i < delMap.size(); i++) {
                        if (delMap.get(i)) {
                            remove.add((String) this.smsList.get(i));
                        }
                    }
                    // at least one entry has to remain
                    if (remove.size() >= this.smsList.size()) {
                        Utils.showToast(R.string.select_one_option);
                        return;
                    }
                    // Removal goes by value through ArrayList.remove(Object), which drops the
                    // first equal text each time.
                    for (String text : remove) {
                        this.smsList.remove(text);
                    }
                    this.adapter.setItems(this.smsList);
                    return;
                }
                // Reached when no row is checked.
                Utils.showToast(R.string.module_call_reject_add_toast);
                return;
            default:
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_sms_back);
        this.addButton = (Button) findViewById(R.id.add_btn);
        this.addButton.setOnClickListener(this);
        this.deleteButton = (Button) findViewById(R.id.delete_btn);
        this.deleteButton.setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);
        this.editButton = (Button) findViewById(R.id.edit_sms);
        // Set before the listener is attached, so the first edit click enters edit mode.
        this.editState = 0;
        this.editButton.setOnClickListener(this);
        this.bottomBar = (RelativeLayout) findViewById(R.id.edit_sms_bottom_bar);
        CallerManager.getInstance();
        // The result of getInstance is discarded; loadProviders is static and supplies the list
        // that all later edits change.
        this.smsList = CallerManager.loadProviders();
        this.listView = (ListView) findViewById(R.id.sms_back_list);
        this.adapter = new SmsBackListAdapter(this, this.smsList);
        this.listView.setOnItemClickListener(this);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Only active in edit mode: it toggles the row's checkbox through its view holder and records
     * the new state for that position, which the delete branch later reads.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.editState == 1) {
            SmsItemViewHolder smsItem = (SmsItemViewHolder) view.getTag();
            smsItem.checkBox.toggle();
            SmsBackListAdapter.getCheckedStates().put(position, smsItem.checkBox.isChecked());
        }
    }
}
