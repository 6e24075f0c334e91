/*
 * Stand-in for the phone's call service behind TelecomManager.endCall: Robolectric's shadow ends no
 * call and records nothing. This one counts the calls ended and, like the platform, refuses callers
 * without ANSWER_PHONE_CALLS. Tests load it with @Config(shadows = CallEndingTelecom.class).
 */
package stubs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class CallEndingTelecom extends ShadowTelecomManager {
	public static int ended;

	@Implementation
	@Override
	public boolean endCall() {
		if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS)
				!= PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("ANSWER_PHONE_CALLS not granted");
		}
		ended++;
		return true;
	}
}
