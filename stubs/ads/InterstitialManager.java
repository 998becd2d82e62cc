// Stand-in for the interstitial-ad manager: no ad is ever served, so it is never loaded and show() does nothing.
package ads;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public final class InterstitialManager {

	/** Ad SDK setup; nothing to set up here. onInitialized may be null. */
	public static void initialize(Context context, boolean consentGiven, Runnable onInitialized, List<String> testDevices) {
	}

	public InterstitialManager(String adUnitId, String placement) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void load(Activity activity) {
	}

	public void show(Activity activity) {
	}
}
