// Stand-in for the native-ad loader: no ad is ever served, so load() reports failure to its listener at once.
package nativead;

import android.content.Context;

import com.google.android.ads.nativetemplates.TemplateView;

import adconfig.AdSettings;
import aderror.AdLoadError;

public final class NativeAdLoader {

	public interface Listener {
		void onAdFailed(AdLoadError error);

		void onAdLoaded();
	}

	private Listener listener;

	public NativeAdLoader(String adUnitId, TemplateView templateView, String name, AdSettings settings) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void load(Context context) {
		listener.onAdFailed(new AdLoadError());
	}
}
