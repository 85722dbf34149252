// Stand-in for Facebook Audience Network (5.8.0 is served, but its ad code sits in a dex that the JVM host
// can't load): the members the app calls. It loads a test ad and calls the listeners on the main thread.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

private fun onMainThread(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

interface AdListener {
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad?)
}

object AudienceNetworkAds {
    private var initialized = false

    fun initialize(context: Context) {
        initialized = true
    }

    fun isInitialized(context: Context) = initialized

    fun interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitResult(val isSuccess: Boolean, val message: String)
}

object AdSettings {
    enum class IntegrationErrorMode { INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE }

    /** The stand-in makes no integration errors, so there is nothing for the mode to route. */
    fun setIntegrationErrorMode(mode: IntegrationErrorMode) {}
}

class LoadAdConfig<L : AdListener> internal constructor(internal val listener: L?) {
    class Builder<L : AdListener> internal constructor() {
        private var listener: L? = null

        fun withAdListener(listener: L) = apply { this.listener = listener }
        fun build() = LoadAdConfig(listener)
    }
}

abstract class LoadableAd<L : AdListener>(val placementId: String) : Ad {
    internal var listener: L? = null
    var isAdLoaded = false
        private set

    fun buildLoadAdConfig() = LoadAdConfig.Builder<L>()

    /**
     * Every load succeeds on the next main-looper turn, whatever the placement id, and onError is
     * never called, unlike the real network, which reports errors such as no fill through it.
     */
    fun loadAd(config: LoadAdConfig<L>) {
        listener = config.listener
        onMainThread {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }
}

class InterstitialAd(context: Context, placementId: String) : LoadableAd<InterstitialAdListener>(placementId) {
    /**
     * Showing only calls the displayed and impression callbacks; no full-screen ad opens and
     * onInterstitialDismissed is never called.
     */
    fun show(): Boolean {
        if (isAdLoaded) onMainThread {
            listener?.onInterstitialDisplayed(this)
            listener?.onLoggingImpression(this)
        }
        return isAdLoaded
    }
}

class NativeBannerAd(context: Context, placementId: String) : LoadableAd<NativeAdListener>(placementId) {
    /**
     * Fixed test texts, where the real ad takes them from the loaded ad.
     */
    val advertiserName = "Test advertiser"
    val adSocialContext = "Audience Network test ad"
    val sponsoredTranslation = "Sponsored"
    val adCallToAction = "Learn more"
    private var clickableViews: List<View> = emptyList()

    fun hasCallToAction() = adCallToAction.isNotEmpty()

    fun registerViewForInteraction(view: View, mediaView: MediaView, clickableViews: List<View>) {
        mediaView.setBackgroundColor(Color.rgb(24, 119, 242))
        clickableViews.forEach { it.setOnClickListener { listener?.onAdClicked(this) } }
        this.clickableViews = clickableViews
        onMainThread { listener?.onLoggingImpression(this) }
    }

    fun unregisterView() {
        clickableViews.forEach { it.setOnClickListener(null) }
        clickableViews = emptyList()
    }
}

class MediaView(context: Context, attrs: AttributeSet?) : View(context, attrs)

class NativeAdLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class AdOptionsView(context: Context, ad: NativeBannerAd, nativeAdLayout: NativeAdLayout) : TextView(context) {
    init {
        text = "AdChoices"
    }
}
