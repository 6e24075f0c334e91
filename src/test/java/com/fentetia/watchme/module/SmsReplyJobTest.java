/*
 * Drives EditSmsBackListActivity under Robolectric: rows are added through the entry dialog,
 * ticked by item clicks and deleted. The results are checked in CallerManager's stored list, in
 * AppConfig.smsReplyJson and in the type-24 JSON frames taken off BtConnectionManager.writeQueue.
 * setUp empties the static write queue, builds a fresh screen and clicks edit_sms once. Each test
 * therefore starts from the three default texts and an empty queue. The helpers add, tick, click
 * and answer wrap the clicks and the looper idling that each step needs.
 */
package com.fentetia.watchme.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.*;
import com.fentetia.cwatch.R;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import unnamed.AppConfig;
import unnamed.BtConnectionManager;
import unnamed.Frames;

/** The SMS reply texts edited, saved and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class SmsReplyJobTest {
	/**
	 * The three texts the list holds before any edit, in this order, so ticking row 0 and deleting
	 * removes BUSY.
	 */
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

	/**
	 * Confirms text through the newest AlertDialog. The dialog's own checks decide whether a row
	 * is added, as with the blank text in noneAllEmptyAndEleventhAreRefused.
	 */
	private void add(String text) {
		screen.findViewById(R.id.add_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.sms_edit)).setText(text);
		dialog.findViewById(R.id.ok).performClick();
	}

	/**
	 * Idles the main looper first so that pending work runs before getChildAt looks up the row
	 * views. Each row index is passed as both position and id.
	 */
	private void tick(int... rows) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, row);
		}
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	/**
	 * Reads the newest toast through the toast_message view of its custom layout, so the screen's
	 * toasts must use that layout.
	 */
	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/**
	 * Builds the expected JSON with the same CallerManager serializer the screen uses, so
	 * comparisons follow its exact formatting.
	 */
	private static String json(String... texts) {
		return CallerManager.serializeProviders(new ArrayList<>(Arrays.asList(texts)));
	}

	/**
	 * Presses one button of the unsaved-changes dialog and checks that this answer finishes the
	 * screen.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void addDeleteAndSaveReachTheWatch() {
		add("On my way");
		// The new row goes to the end, row 0 (BUSY) is ticked and deleted, and the second edit_sms
		// click saves the list in the order asserted below.
		tick(0);
		click(R.id.delete_btn);
		click(R.id.edit_sms);
		assertEquals(Arrays.asList(MEETING, DRIVING, "On my way"), CallerManager.loadProviders());
		assertEquals(json(MEETING, DRIVING, "On my way"), AppConfig.smsReplyJson);
		// Exactly one JSON transfer reached the queue, and it carries the saved text.
		assertEquals(Arrays.asList(AppConfig.smsReplyJson), Frames.json(Frames.drain()));
	}

	@Test
	public void noneAllEmptyAndEleventhAreRefused() {
		// With nothing ticked, delete only toasts; ticking all three rows is refused as well, so
		// the count stays 3.
		click(R.id.delete_btn);
		assertEquals(screen.getString(R.string.module_call_reject_add_toast), toast());
		tick(0, 1, 2);
		click(R.id.delete_btn);
		assertEquals(screen.getString(R.string.select_one_option), toast());
		assertEquals(3, list.getCount());

		add("  ");
		assertEquals(screen.getString(R.string.txt_can_not_be_empty), toast());
		// Texts 4 to 10 bring the list to ten rows, so the next add_btn click only toasts the
		// max-number message and the count stays 10.
		for (int i = 4; i <= 10; i++) {
			add("Text " + i);
		}
		click(R.id.add_btn);
		assertEquals(screen.getString(R.string.module_call_reject_add_max_num), toast());
		assertEquals(10, list.getCount());
	}

	@Test
	public void unsavedChangesAreDroppedOrSaved() {
		screen.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // the entry dialog still opens after it
		add("Dropped");
		screen.onBackPressed();
		// The negative answer drops the added row, so the stored JSON still holds the three
		// defaults.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(json(BUSY, MEETING, DRIVING), AppConfig.smsReplyJson);

		// Calling setUp again builds a new screen and clears the queue, so only the save below is
		// drained.
		setUp();
		add("Kept");
		// The previous button asks the same unsaved-changes question as back; the positive answer
		// stores and sends the list.
		click(R.id.previous);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(json(BUSY, MEETING, DRIVING, "Kept"), AppConfig.smsReplyJson);
		assertEquals(Arrays.asList(AppConfig.smsReplyJson), Frames.json(Frames.drain()));
	}
}
