// Stand-in for Google Mobile Ads' LoadAdError: no ad service here, so no load fails.
package com.google.android.gms.ads;

/**
 * Carries no error code or message, unlike Google's LoadAdError.
 */
public class LoadAdError {
}
