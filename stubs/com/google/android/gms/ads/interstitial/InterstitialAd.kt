// Stand-in for Google Mobile Ads' interstitial: loads a test ad; show() reports it shown, as the network does.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.onMainThread

class InterstitialAd private constructor(val adUnitId: String) {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * This stub never calls onAdDismissedFullScreenContent, unlike Google Mobile Ads, which calls
     * it when the user closes the ad.
     */
    fun show(activity: Activity) = onMainThread {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdImpression()
    }

    companion object {
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            onMainThread {
                if (adUnitId.isEmpty()) loadCallback.onAdFailedToLoad(LoadAdError.invalidRequest())
                else loadCallback.onAdLoaded(InterstitialAd(adUnitId))
            }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
