// Stand-in for the ad request settings: holds nothing, as no ad is ever served.
package adconfig;

import android.content.Context;

public final class AdSettings {

	private AdSettings() {
	}

	public static AdSettings forContext(Context context) {
		return new AdSettings();
	}
}
