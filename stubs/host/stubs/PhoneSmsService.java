/*
 * Stand-in for the phone's SMS service (the "isms" system service), which Robolectric lacks: without
 * it SmsManager.getDefault().divideMessage throws "Sms is not supported". Installed, it answers that
 * texts go out through subscription 1, as on a phone with one SIM, and default values otherwise;
 * sending itself is recorded by Robolectric's ShadowSmsManager. Tests call install() before use.
 */
package stubs;

import android.os.IBinder;
import android.os.IInterface;
import com.android.internal.telephony.ISms;
import org.robolectric.shadows.ShadowServiceManager;

public final class PhoneSmsService implements IInterface {
	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new PhoneSmsService());
	}

	public int getPreferredSmsSubscription() {
		return 1;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
