/*
 * Collects static and singleton helpers used across the app: a Gson factory with a fixed date
 * pattern, dp/px conversion, text and bitmap drawing, one shared toast, and JSON-to-widget
 * construction driven by a "className" key. The static helpers run without an instance, while
 * instance methods are reached through getInstance(). Many helpers read
 * WatchMeApplication.appContext, so that must be set before they are called. The static toast and
 * its TextView are created together on the first showToast(String) call and reused afterwards.
 * Several helpers take a Context and cast it to Activity, so they fail with any other Context.
 */
package com.fentetia.watchme.gson;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.core.WatchMeApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import com.google.gson.internal.Primitives;
import unnamed.FragmentTransaction;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.JsonParser;
import unnamed.BaseFragment;
import unnamed.FrameBuffer;
import unnamed.WizardFragment;
import unnamed.Log2;

public class Utils {
	
	private static final String TAG = "Utils";
	/**
	 * Gson from createGson parses and writes every Date field with this pattern, for example
	 * Weather's pubDate, so date text in any other layout fails to parse.
	 */
	private static final String YAHOO_DATE_FORMAT = "EEE, dd MMM yyyy h:mm a zzz";
	private static Utils instance = null;
	/**
	 * Built on first showToast(String) and kept for the life of the process, so later messages
	 * reuse one toast instead of stacking new ones.
	 */
	private static Toast toast = null;
	/**
	 * Points into the layout held by toast; the two are always assigned together, so textView is
	 * non-null whenever toast is.
	 */
	private static TextView textView = null;
	
	private Utils() {
		
	}
	public static Gson createGson(){
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat(YAHOO_DATE_FORMAT);
		return builder.setVersion(1.2).create();
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input: 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * The text is first cut with an ending ellipsis to width * maxLines pixels (width 100,
	 * maxLines 2 gives a 200px budget), then wrapped at width. save/restore keep the translate to
	 * (leftX, leftY) from shifting later drawing on the canvas.
	 */
	public static void drawEllipsizeText(String text, Canvas canvas,
			TextPaint textPaint, int leftX, int leftY, int width, int maxLines) {
		canvas.save();
		StaticLayout staticLayout = new StaticLayout(TextUtils.ellipsize(
				text, textPaint, width * maxLines, TextUtils.TruncateAt.END),
				textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
				false);
		canvas.translate(leftX, leftY);
		staticLayout.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Reads an asset by path; any failure, such as a missing file or bad image data, is caught and
	 * printed, and the method returns null.
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			InputStream stream = context.getAssets().open(fileName);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * The context must be an Activity, because the cast fails for any other Context; only the
	 * density value is returned.
	 */
	public static float getDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		return density;
	}
	
	public static int getDeviceHeight(Context context) {
		// Same Activity requirement as getDensity; the height is that of the default display in
		// pixels.
		return ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * Creates the instance on first use and returns the same object after that.
	 */
	public static Utils getInstance() {
		if(instance == null) instance = new Utils();
		return instance;
	}
	
	/**
	 * The JSON must be an object whose "className" holds the fully qualified name of a FrameBuffer
	 * type; the whole object, including that key, is then bound to that class. An unknown class
	 * name yields null. A missing key, or a class that is not a FrameBuffer, throws instead.
	 */
	public static FrameBuffer makeWidget(String json){
		Class clazz;
		FrameBuffer widget = null;

		try {
			JsonObject template = new JsonParser().parse(new StringReader(json)).getAsJsonObject();
			clazz = Class.forName(template.get("className").getAsString());

			Gson gson = createGson();
			// JsonTreeReader walks the parsed tree directly, so the text is parsed once and only
			// the class lookup depends on it before binding.
			Object parsed = template == null ? null : gson.fromJson(new JsonTreeReader(template), clazz);
			// Primitives.wrap returns non-primitive classes unchanged, so this is a checked cast
			// to the named class before the narrowing to FrameBuffer.
			widget = (FrameBuffer) Primitives.wrap(clazz).cast(parsed);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return widget;
	}
	
	/**
	 * Convert px to dip
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as dip2px in reverse: 45px at density 3 gives 15 + 0.5 = 15.5, truncated
		// to 15.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static void showToast(int resId) {
		showToast(WatchMeApplication.appContext.getString(resId));
	}
	
	public static void showToast(int resId, Object... arg) {
		showToast(WatchMeApplication.appContext.getString(resId, arg));
	}
	
	/**
	 * The first call inflates R.layout.toast with the application context. Every call, including
	 * the first, sets the message on the shared TextView and shows the same Toast, so a new
	 * message replaces the text of the toast already on screen.
	 */
	public static void showToast(String msg) {
		if (toast == null) {
			View layout = ((LayoutInflater) WatchMeApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast, null);
			textView = (TextView) layout.findViewById(R.id.toast_message);
			toast = new Toast(WatchMeApplication.appContext);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		textView.setText(msg);
		toast.show();
	}
	
	/**
	 * Loads a classpath resource through the class loader. The buffer size comes from available(),
	 * and the content is logged as a String. On IOException the method returns null.
	 */
	public static byte[] testGetLocalFileAsStream(String fileName) {
		InputStream inputStream = Utils.class.getClassLoader().getResourceAsStream(fileName);
		byte[] result = null;
		try {
			int length = inputStream.available();
			result = new byte[length];
			inputStream.read(result);
			inputStream.close();
			Log2.log(TAG, "testGetLocalFileAsStream string:" + new String(result));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void testOutputBitmapToStorage(Bitmap bm, String fileName){
		FileOutputStream fos = null;
		try {
		    // Writes to the root of external storage under the given name; failures are printed
		    // and the log line below still runs.
		    fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName);
		    // The quality value 100 has no effect for PNG, which is lossless.
		    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		    fos.close();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log2.log(TAG, "Utils.testOutputBitmapToStorage()");
	}
	
	public static void testOutputBytesToStorage(byte[] buffer, String fileName){
		FileOutputStream fos = null;
		try {
		    fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName);
		    fos.write(buffer);
		    fos.flush();
		    fos.close();
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log2.log(TAG, "Utils.testOutputBytesToStorage()");
	}
	
	/**
	 * Dumps every row of the table at uri to standard output as {column : value} pairs, and logs a
	 * separator after each row. The cursor is closed only when the query returned one.
	 */
	public static void testPrintDbOfTableByUri(Uri uri){
		ContentResolver resolver = WatchMeApplication.appContext.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		while(cursor != null && cursor.moveToNext()){
			int columnCount = cursor.getColumnCount();
			for(int i=0; i<columnCount; i++){
				System.out.print("{" + cursor.getColumnName(i) + " : " + cursor.getString(i) + "}," );
			}
			Log2.log(TAG, "-------------------------------");
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
	
	public boolean checkConnection() {
		ConnectivityManager manager = (ConnectivityManager) WatchMeApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		// true only when there is an active network and it reports being connected; no active
		// network gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Returns 0 when the app's own package cannot be found, so callers cannot tell that apart from
	 * a real version code of 0.
	 */
	public int getAppVersionCode() {
		int currentVersionCode = 0;
		PackageManager pManager = WatchMeApplication.appContext.getPackageManager();
		try {
			PackageInfo info = pManager.getPackageInfo(WatchMeApplication.appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			currentVersionCode = info.versionCode;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return currentVersionCode;
	}
	
	/**
	 * Returns null on lookup failure; showAbout guards against this with an empty check.
	 */
	public String getAppVersionName() {
		String appVersionName = null;
		PackageManager pManager = WatchMeApplication.appContext.getPackageManager();
		try {
			PackageInfo info = pManager.getPackageInfo(WatchMeApplication.appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			appVersionName = info.versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return appVersionName;
	}
	
	/**
	 * A null or empty number maps to the private-number string. Otherwise the first PhoneLookup
	 * match supplies the display name. If there is no match, or the name is empty, the number
	 * itself is returned unchanged.
	 */
	public String getContactNameByNumber(String phoneNumber) {
		Context context = WatchMeApplication.appContext;
		String result = phoneNumber;
		if (TextUtils.isEmpty(phoneNumber)) {
			result = context.getString(R.string.module_contact_name_private_number);
		} else {
			Cursor cursor = null;
			String columns[] = { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER };
			// The number is URI-encoded because it is appended as a path segment, where characters
			// such as '+' or '#' would otherwise change the URI.
			Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			cursor = context.getContentResolver().query(personUri, columns, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				if (!TextUtils.isEmpty(name)) {
					result = name;
				}
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	public int getDeviceWidth(Context context) {
		return ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}
	
	public String getIMEI(Context context) {
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// Returns "" instead of null when the telephony service has no device id.
		return imei == null ? "" : imei;
	}
	
	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		String str = uuid.toString();
		// A UUID string has hyphens at indexes 8, 13, 18 and 23; these five substrings drop them,
		// leaving 32 hex characters.
		return str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18) + str.substring(19, 23) + str.substring(24);
	}
	
	/**
	 * Only the time of day counts: the instant is formatted to HH:mm in the default time zone and
	 * parsed back, so it lands on the same base day as the four bounds. Both windows exclude their
	 * ends, so 08:30 and 12:30 give false, 12:29 gives true, and 13:00 falls in the gap and gives
	 * false.
	 */
	public boolean inTimeWindows(long time) {
		boolean inWindow = false;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		try {
			Date reachDate = formatter.parse("08:30");
			Date departDate = formatter.parse("12:30");
			
			Date reachDate2 = formatter.parse("13:30");
			Date departDate2 = formatter.parse("23:30");
			
			Date currentDate = formatter.parse(formatter.format(time));
			if (currentDate.before(departDate) && currentDate.after(reachDate)) {
				inWindow = true;
			}
			if (currentDate.before(departDate2) && currentDate.after(reachDate2)) {
				inWindow = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return inWindow;
	}
	
	/**
	 * Shows the version toast only when a version name was found; otherwise nothing is shown.
	 */
	public void showAbout() {
		String currentVersionName = Utils.getInstance().getAppVersionName();
		if (!TextUtils.isEmpty(currentVersionName)) {
			Utils.showToast(R.string.txt_current_app_version_info, currentVersionName);
		}
	}
	
	/**
	 * Replaces the activity's whole content view with a new WizardFragment, using up-to-down
	 * animations and a fade. addToBackStack lets Back return to the previous fragment. The
	 * fragment passed in supplies only its fragmentManager and activity.
	 */
	public void  showWizard(BaseFragment fragment) {
        FragmentTransaction tx = fragment.fragmentManager.getTransaction();
        tx.setCustomAnimations(R.anim.up2down_enter, R.anim.up2down_exit);
        tx.replace(android.R.id.content, BaseFragment.instantiate(fragment.activity,
                WizardFragment.class.getName()));
        // fragment fade transition
        tx.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        tx.addToBackStack(null);
        tx.commit();
	}
	
	/**
	 * Prints the batched historical samples, oldest first, and then the current sample, with the
	 * position of each pointer at each time. No newlines are printed, so all the output runs
	 * together on one line.
	 */
	public void testPrintSamples(MotionEvent ev) {
		final int historySize = ev.getHistorySize();
		final int pointerCount = ev.getPointerCount();
		for (int h = 0; h < historySize; h++) {
			System.out.printf("At time %d:", ev.getHistoricalEventTime(h));
			for (int p = 0; p < pointerCount; p++) {
				System.out.printf("  pointer %d: (%f,%f)", ev.getPointerId(p), ev.getHistoricalX(p, h), ev.getHistoricalY(p, h));
			}
		}
		System.out.printf("At time %d:", ev.getEventTime());
		for (int p = 0; p < pointerCount; p++) {
			System.out.printf("  pointer %d: (%f,%f)", ev.getPointerId(p), ev.getX(p), ev.getY(p));
		}
	}
}
