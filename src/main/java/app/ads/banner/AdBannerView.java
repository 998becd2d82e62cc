/*
 * Wraps a delegate and one child view: the ad listener, size and unit id getters and setters
 * forward to the delegate, while measuring and layout are done here. Measuring uses the first
 * child's size when that child exists and is not GONE, or else the pixel size from getAdSize(). It
 * then raises that size to the suggested minimums and fits it to the parent's specs, and layout
 * centers the same child.
 */
package app.ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.internal.ads.gz;
import com.google.android.gms.internal.ads.un0;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import app.ads.AdListener;
import app.ads.AdSize;

/**
 * A view containing a banner ad.
 */
public final class AdBannerView extends ViewGroup {
    @NotOnlyInitialized
    private gz delegate;

    @RecentlyNonNull
    public AdListener getAdListener() {
        return delegate.d();
    }

    @RecentlyNullable
    public AdSize getAdSize() {
        return delegate.e();
    }

    @RecentlyNonNull
    public String getAdUnitId() {
        return delegate.m();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only child 0 is placed, centered in this view's own box: a view 400 wide and a child 320
        // wide give childLeft = (400 - 320) / 2 = 40, and a wider child gets a negative offset.
        View child = this.getChildAt(0);
        if (child == null || child.getVisibility() == GONE)
            return;
        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();
        final int childLeft = (r - l - childWidth) / 2;
        final int childTop = (b - t - childHeight) / 2;
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View child = this.getChildAt(0);
        if (child == null || child.getVisibility() == GONE) {
            AdSize adSize = null;
            // A NullPointerException from the size lookup is caught and passed to un0.e, so width
            // and height stay 0.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                un0.e("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        // resolveSize keeps the wanted size under UNSPECIFIED, takes the spec size under EXACTLY
        // and takes the smaller of the two under AT_MOST, so a 320 px ad in an AT_MOST 300 spec
        // measures 300.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setAdListener(@RecentlyNonNull AdListener adListener) {
        delegate.s(adListener);
    }

    public void setAdSize(@RecentlyNonNull AdSize adSize) {
        delegate.t(adSize);
    }

    public void setAdUnitId(@RecentlyNonNull String adUnitId) {
        delegate.v(adUnitId);
    }

    protected AdBannerView() {
        super(null);
    }
}
