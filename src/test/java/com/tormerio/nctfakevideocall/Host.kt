package com.tormerio.nctfakevideocall

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.android.vending.billing.PlayBillingService
import com.tormerio.nctfakevideocall.di.AppModule
import com.tormerio.nctfakevideocall.model.ArtistApi
import com.tormerio.nctfakevideocall.ui.biography.BiographyActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask

/** The host's part of a run, for the start and the tests. */
object Host {

    /** Serves Google Play's billing stand-in to the billing library's bind, as the Play Store app would. */
    fun registerBilling() = PlayBillingService().also {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
            it
        )
        // the billing library's AsyncTask runs in turn with the main looper's work
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    }

    /** The ad settings, as the rest of the app writes them into the Hilt module's preferences. */
    fun useAds(network: String, interstitialUnit: String = "test-interstitial") {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppModule.PREFERENCES_NAME, 0).edit()
            .putString("adsnetwork", network)
            .putString("admob_n", "test-native").putString("admob_i", interstitialUnit)
            .putString("fan_n", "test-native").putString("fan_i", interstitialUnit).commit()
    }

    fun openBiography(name: String, imageUrl: String? = null): ActivityController<BiographyActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), BiographyActivity::class.java)
            .putExtra("artist", ArtistApi(name, imageUrl))
        return Robolectric.buildActivity(BiographyActivity::class.java, intent).setup()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }
}
