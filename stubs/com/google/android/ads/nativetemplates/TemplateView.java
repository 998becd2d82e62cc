// Stand-in for the native-ad template view: a plain, empty view that the layout holds. No ad is ever served.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {

	public TemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
