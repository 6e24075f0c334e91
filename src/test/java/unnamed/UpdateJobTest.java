package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fentetia.cwatch.R;
import com.fentetia.watchme.AboutActivity;
import com.fentetia.watchme.SettingsActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** App update and the About screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {
	/**
	 * This is the path under the server root where the checker expects version info; offer()
	 * writes it here.
	 */
	private static final String INFO = "NetWidget/app/Health/Update/APK/cwatchinfo.txt";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private AboutActivity activity;
	private UpdateManager manager;
	/**
	 * Only the first byte is set, to 'P', and the rest stay zero; the downloaded file must match
	 * these bytes exactly.
	 */
	private final byte[] apk = new byte[5000];

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0, folder.getRoot());
		SettingsStore.getInstance().putString("update_server", server.url());
		activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// External storage is marked mounted because the download is written under the external
		// storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		manager = UpdateManager.getInstance(activity);
		// The manager is a singleton, so nulling its dialogs stops a dialog left over from an
		// earlier test from satisfying an await.
		manager.updateDialog = null;
		manager.progressDialog = null;
		apk[0] = 'P';
		Files.write(folder.getRoot().toPath().resolve("new.apk"), apk);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void offer(String version) throws Exception {
		File info = new File(folder.getRoot(), INFO);
		info.getParentFile().mkdirs();
		// The JSON is encoded as GBK, so the dialog check on the Chinese description line passes
		// only if the reader decodes that charset.
		Files.write(info.toPath(), ("{\"apk_url\":\"" + server.url() + "/new.apk\",\"apk_size\":\"4.9KB\",\"apk_ver\":\""
				+ version + "\",\"apk_disc\":[\"天气图更清楚\",\"Faster sync\"]}").getBytes(Charset.forName("GBK")));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 250 rounds of 20 ms, about five seconds. Each round idles the main
		// looper so that work posted by background threads runs before the condition is checked
		// again.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The method asserts instead of returning a flag, so a time-out fails the test right here.
		assertTrue(done.getAsBoolean());
	}

	/** Clicks the prompt's update button, waits for the download; the install intent or null. */
	private Intent download(String archiveSigner) throws Exception {
		PackageManager pm = activity.getPackageManager();
		// The installed app is given signature "0a0b" and the archive gets archiveSigner; the two
		// are compared before any install.
		shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = activity.getPackageName();
		archive.signatures = new Signature[] { new Signature(archiveSigner) };
		File file = new File(Environment.getExternalStorageDirectory(), "CoolWatch/CoolWatch_1.1.apk");
		// Archive info is keyed by the absolute path where the download is expected to land, so
		// the signature lookup on that file finds it.
		shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), archive);
		((AlertDialog) manager.updateDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download counts as done once the progress dialog has been created and then
		// dismissed.
		await(() -> manager.progressDialog != null && !manager.progressDialog.isShowing());
		assertTrue(manager.progressBar.getProgress() >= 99);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// This is the next recorded activity start, or null if no install was launched.
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		assertEquals("Version: WatchMe_Ver_1.0", ((TextView) activity.findViewById(R.id.about_top)).getText().toString());
		offer("1.1");
		// The first flag shows a wait dialog at once, as the next line checks. The second makes a
		// same-version or failed check end in a toast, as the tests below show.
		manager.checkUpdate(true, true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		await(() -> manager.updateDialog != null && manager.updateDialog.isShowing());
		String message = shadowOf((AlertDialog) manager.updateDialog).getMessage().toString();
		// The message must carry the size and both lines of the apk_disc array.
		assertTrue(message, message.contains("Size: 4.9KB") && message.contains("天气图更清楚") && message.contains("Faster sync"));
		Intent install = download("0a0b");
		// The install is an ACTION_VIEW intent on the downloaded file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("CoolWatch/CoolWatch_1.1.apk"));
	}

	@Test
	public void apkOfAnotherSignerIsNotInstalled() throws Exception {
		offer("1.1");
		manager.checkUpdate(false, false);
		await(() -> manager.updateDialog != null && manager.updateDialog.isShowing());
		// Signer "0c0d" differs from the installed "0a0b", so the file still downloads in full but
		// no install activity starts.
		assertNull(download("0c0d"));
	}

	@Test
	public void sameVersionAndServerDownToldOnlyWhenAsked() throws Exception {
		offer("1.0");
		// The version is the same and the check was not asked to report it, so the wait dialog
		// closes with no toast and no update dialog.
		manager.checkUpdate(true, false);
		Dialog wait = ShadowDialog.getLatestDialog();
		await(() -> !wait.isShowing());
		assertNull(ShadowToast.getLatestToast());
		assertNull(manager.updateDialog);
		manager.checkUpdate(false, true);
		// This time the check was asked to report, and the same answer produces the latest-version
		// toast.
		await(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		// the menu's check: its wait dialog closes with the time-out message alone, not the result before
		manager.checkUpdate(true, true);
		Dialog wait2 = ShadowDialog.getLatestDialog();
		awaitChecks();
		assertFalse(wait2.isShowing());
		assertEquals("The server did not answer in time", ShadowToast.getTextOfLatestToast());
		// Two toasts in all means this check added exactly one, the time-out message, on top of
		// the earlier latest-version toast.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void versionPartsCompareAsNumbers() throws Exception {
		// The installed version is 1.9 and 1.10 is offered. Compared as text, "1.10" sorts below
		// "1.9", so the dialog appears only if each dot-separated part is compared as a number (10
		// > 9).
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "WatchMe_Ver_1.9";
		offer("1.10");
		manager.checkUpdate(false, false);
		await(() -> manager.updateDialog != null && manager.updateDialog.isShowing());
	}

	@Test
	public void versionFileWithoutVersionEndsTheWait() throws Exception {
		offer("1.1");
		// This overwrites the info with JSON that has no apk_ver. The check must still end,
		// closing the wait dialog with the same time-out message an unreachable server gives.
		Files.write(folder.getRoot().toPath().resolve(INFO), "{\"apk_size\":\"4.9KB\",\"apk_disc\":[]}".getBytes());
		manager.checkUpdate(true, true);
		Dialog wait = ShadowDialog.getLatestDialog();
		awaitChecks();
		assertFalse(wait.isShowing());
		assertEquals("The server did not answer in time", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsScreenChecksSilently() throws Exception {
		// The server is down, so any check the settings screen starts fails; idleFor lets delayed
		// work run, and no time-out toast may appear.
		server.stop();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitChecks();
		assertFalse(ShadowToast.showedToast("The server did not answer in time"));
	}

	/** Waits till no update check runs (a thread just started has no frames yet), then handles what they sent. */
	private static void awaitChecks() throws InterruptedException {
		// Only non-daemon threads count. Frames are matched on the exact class name, so frames of
		// nested or lambda classes inside VersionFetchTask do not match.
		await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> !thread.getKey().isDaemon()
				&& (thread.getValue().length == 0 || Arrays.stream(thread.getValue())
						.anyMatch(frame -> frame.getClassName().equals(VersionFetchTask.class.getName())))));
		// A final idle runs what the finished task posted to the main thread, such as closing the
		// wait dialog and showing a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
