// Stand-in for Google Mobile Ads (its release with these classes is not served here): the members the app calls.
// It loads a test ad and calls the listeners on the main thread, as the network does.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd

internal fun onMainThread(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) = onMainThread {
        listener.onInitializationComplete(
            InitializationStatus(mapOf(MobileAds::class.java.name to AdapterStatus("Test ads only", 0)))
        )
    }
}

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

class AdapterStatus(val description: String, val latency: Int)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    companion object {
        /** What the network answers to a request without an ad unit id. */
        fun invalidRequest() = LoadAdError(1, "Invalid request: the ad unit id is empty")
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError?) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

class AdLoader private constructor(private val builder: Builder) {

    class Builder(context: Context, internal val adUnitId: String) {
        internal var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(this)
    }

    /** Loads one test ad, whatever the number asked for. */
    fun loadAds(adRequest: AdRequest, maxNumberOfAds: Int) = onMainThread {
        if (builder.adUnitId.isEmpty()) {
            builder.adListener?.onAdFailedToLoad(LoadAdError.invalidRequest())
        } else {
            builder.nativeAdListener?.onNativeAdLoaded(NativeAd("Test ad", "A test native ad", "Open"))
            builder.adListener?.onAdLoaded()
            builder.adListener?.onAdImpression()
        }
    }
}
