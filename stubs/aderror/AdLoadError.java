// Stand-in for the ad load error: the reason a native ad load failed (always: no ad is ever served).
package aderror;

public final class AdLoadError {
}
