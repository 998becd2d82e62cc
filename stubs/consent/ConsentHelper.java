// Stand-in for the ad-consent helper: asks nothing and answers at once with consent given.
package consent;

import android.app.Activity;
import android.content.Context;

public final class ConsentHelper {

	public interface Callback {
		void onConsentResult(boolean consentGiven);
	}

	private ConsentHelper() {
	}

	public static void requestConsent(Activity activity, int iconRes, int appNameRes, Callback callback) {
		callback.onConsentResult(true);
	}

	public static boolean getConsentInfo(Context context) {
		return true;
	}
}
