package com.fentetia.watchme.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppConfig;
import unnamed.BtConnectionManager;
import unnamed.Frames;

/** Job 8: the SMS reply texts edited, saved and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class SmsReplyJobTest {
	private static final String BUSY = "I'm busy now, I'll call you back later.";
	private static final String MEETING = "I'm in a meeting, please send me a message.";
	private static final String DRIVING = "I'm driving, I'll call you back soon.";

	private EditSmsBackListActivity screen;
	private ListView list;

	@Before
	public void setUp() {
		BtConnectionManager.writeQueue.clear();
		screen = Robolectric.buildActivity(EditSmsBackListActivity.class).setup().get();
		list = screen.findViewById(R.id.sms_back_list);
		screen.findViewById(R.id.edit_sms).performClick();
	}

	private void add(String text) {
		screen.findViewById(R.id.add_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.sms_edit)).setText(text);
		dialog.findViewById(R.id.ok).performClick();
	}

	private void check(int... rows) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, row);
		}
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	private static String stored(String... texts) {
		return CallerManager.serializeProviders(new ArrayList<>(Arrays.asList(texts)));
	}

	@Test
	public void addDeleteAndSaveReachTheWatch() {
		add("On my way");
		check(0);
		screen.findViewById(R.id.delete_btn).performClick();
		screen.findViewById(R.id.edit_sms).performClick();

		assertEquals(Arrays.asList(MEETING, DRIVING, "On my way"), CallerManager.loadProviders());
		assertEquals(stored(MEETING, DRIVING, "On my way"), AppConfig.smsReplyJson);
		assertEquals(Arrays.asList(AppConfig.smsReplyJson), Frames.json(Frames.drain()));
		assertEquals(0, screen.editState);
	}

	@Test
	public void noneAllEmptyAndEleventhAreRefused() {
		screen.findViewById(R.id.delete_btn).performClick();
		assertEquals(screen.getString(R.string.module_call_reject_add_toast), toast());
		check(0, 1, 2);
		screen.findViewById(R.id.delete_btn).performClick();
		assertEquals(screen.getString(R.string.select_one_option), toast());
		assertEquals(3, list.getCount());

		add("  ");
		assertEquals(screen.getString(R.string.txt_can_not_be_empty), toast());
		for (int i = 4; i <= 10; i++) {
			add("Text " + i);
		}
		assertEquals(10, list.getCount());
		screen.findViewById(R.id.add_btn).performClick();
		assertEquals(screen.getString(R.string.module_call_reject_add_max_num), toast());
		assertEquals(10, list.getCount());
	}

	@Test
	public void unsavedChangesAreDroppedOrSaved() {
		add("Dropped");
		screen.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(stored(BUSY, MEETING, DRIVING), AppConfig.smsReplyJson);

		setUp();
		add("Kept");
		screen.findViewById(R.id.previous).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		List<String> sent = Frames.json(Frames.drain());
		assertEquals(Arrays.asList(stored(BUSY, MEETING, DRIVING, "Kept")), sent);
		assertEquals(sent.get(0), AppConfig.smsReplyJson);
	}
}
