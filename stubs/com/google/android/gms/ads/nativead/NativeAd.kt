// Stand-in for Google Mobile Ads' native ad: the assets that the native template shows.
package com.google.android.gms.ads.nativead

class NativeAd(val headline: String, val body: String, val callToAction: String) {

    /** The stand-in holds no resources to release. */
    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
