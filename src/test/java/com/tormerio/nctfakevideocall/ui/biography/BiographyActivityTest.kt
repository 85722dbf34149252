/*
 * Drives the biography screen under Robolectric against a local configuration server and a billing
 * service that setUp recreates for every test. Tests open the screen through Host, act by
 * clicking, setting state or idling the main looper, then read views, toasts, the
 * BiographyActivity log and started intents. Some stop the server, start one on a missing file, or
 * hold port 8102 open without answering.
 */
package com.tormerio.nctfakevideocall.ui.biography

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.vending.billing.PlayBillingService
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sun.net.httpserver.HttpServer
import com.tormerio.nctfakevideocall.Host
import com.tormerio.nctfakevideocall.R
import com.tormerio.nctfakevideocall.model.ArtistApi
import com.tormerio.nctfakevideocall.ui.chat.ChatActivity
import com.tormerio.nctfakevideocall.ui.ringing.RingingActivity
import configserver.ConfigServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BiographyActivityTest {

    /**
     * Reassigned by the test that restarts it, so tearDown stops the server that is current.
     */
    private lateinit var server: HttpServer
    private lateinit var billing: PlayBillingService

    @Before
    fun setUp() {
        server = ConfigServer.start(File("stubs/configuration.json"))
        // A fresh service per test, so a grant() in one test never reaches another.
        billing = Host.registerBilling()
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * toString lets an empty text equal "" in list comparisons.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.profile() =
        listOf(R.id.textFullName, R.id.textBirthDate, R.id.textNationality, R.id.textGroup).map { text(it) }

    private fun Activity.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Idling after the click runs the callbacks it posted, such as the ad stubs', before the
     * caller checks the log.
     */
    private fun leave(activity: Activity) {
        activity.findViewById<View>(R.id.buttonBack).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The configuration answer comes in off the main thread; its toast, once the main looper has run it. */
    private fun awaitToast(): String? {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, because the answer comes on
        // another thread and its toast is posted to the main looper only then.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /**
     * True when any message logged under the BiographyActivity tag contains the text.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("BiographyActivity").any { text in it.msg }

    @Test
    fun fillsTheProfileOfAKnownArtistOnly() {
        val activity = Host.openBiography("Mark Lee").get()
        assertEquals(activity.resources.getStringArray(R.array.marklee).toList(), activity.profile())
        // With no ad setting stored, neither ad container may show.
        assertFalse(activity.isShown(R.id.admobNativeTemplate) || activity.isShown(R.id.nativeBannerAdContainer))

        // An unknown name must leave all four texts empty, not fail.
        assertEquals(listOf("", "", "", ""), Host.openBiography("Nobody").get().profile())
    }

    @Test
    fun offlineShowsTheNoInternetToastAndTheProfile() {
        val context = RuntimeEnvironment.getApplication()
        // A null active network makes connectivityStatus false, so the toast is already there once
        // openBiography has idled the looper, with no polling.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = Host.openBiography("Jeno").get()
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.resources.getStringArray(R.array.jeno).toList(), activity.profile())
    }

    @Test
    fun anUnreachableServerOrAFailingAnswerShowsTheFailedToRetrieveToastAndTheProfile() {
        server.stop(0)
        // first no server at all, then one with no configuration to serve
        for (missing in listOf(null, File("target/no-configuration.json"))) {
            missing?.let { server = ConfigServer.start(it) }
            // Clears the previous round's toast so awaitToast cannot return it again.
            ShadowToast.reset()
            val activity = Host.openBiography("Jeno").get()
            assertEquals(activity.getString(R.string.failed_to_retrieve_data), awaitToast())
            assertEquals(activity.resources.getStringArray(R.array.jeno).toList(), activity.profile())
        }
    }

    @Test
    fun aServerThatDoesNotAnswerHoldsUpNothing() {
        server.stop(0)
        ServerSocket(8102, 1, InetAddress.getByName("127.0.0.1")).use {
            val screen = Host.openBiography("Jeno")
            assertEquals(screen.get().resources.getStringArray(R.array.jeno).toList(), screen.get().profile())
            assertNull(ShadowToast.getTextOfLatestToast())
            // Tears the screen down while that request still waits, before use closes the socket.
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun chatAndVideoOpenTheirScreensWithTheSameArtist() {
        val activity = Host.openBiography("Jeno", "http://images.example/jeno.png").get()
        for ((button, screen) in listOf(R.id.buttonChat to ChatActivity::class, R.id.buttonVideo to RingingActivity::class)) {
            activity.findViewById<View>(button).performClick()
            // nextStartedActivity removes the intent it returns, so the second round reads the
            // video button's own start.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.java.name, intent.component?.className)
            // ArtistApi equality covers both fields, so the image link must travel too.
            assertEquals(ArtistApi("Jeno", "http://images.example/jeno.png"), intent.getParcelableExtra<ArtistApi>("artist"))
            val opened = Robolectric.buildActivity(screen.java, intent).setup().get()
            // Those screens set a bare TextView as content, so it is the first child of
            // android.R.id.content.
            assertEquals("Jeno", (opened.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        }
    }

    @Test
    fun theArrowFollowsTheBottomSheet() {
        val activity = Host.openBiography("Jeno").get()
        val behavior = BottomSheetBehavior.from(activity.findViewById<View>(R.id.bottomSheet))
        val arrow = activity.findViewById<ImageView>(R.id.bottomSheetArrow)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.state)
        for ((state, drawable) in listOf(
            BottomSheetBehavior.STATE_EXPANDED to R.drawable.icn_chevron_down,
            BottomSheetBehavior.STATE_COLLAPSED to R.drawable.icn_chevron_up
        )) {
            behavior.state = state
            // Idling lets the state change settle and the sheet's callback update the arrow.
            shadowOf(Looper.getMainLooper()).idle()
            // Compared by constantState, since getDrawable returns a new instance on each call.
            assertEquals(activity.getDrawable(drawable)!!.constantState, arrow.drawable.constantState)
        }
    }

    @Test
    fun adMobShowsTheNativeAdAndTheInterstitialOnLeaving() {
        Host.useAds("ADMOB")
        val activity = Host.openBiography("Jeno").get()
        val template = activity.findViewById<TemplateView>(R.id.admobNativeTemplate)
        assertTrue(activity.isShown(R.id.admobNativeTemplate))
        // The template's first child is the headline, which the AdMob test ad fills with "Test
        // ad".
        assertEquals("Test ad", (template.getChildAt(0) as TextView).text)
        leave(activity)
        assertTrue(activity.isFinishing)
        assertTrue(logged("onInterstitialAdShowedFullScreenContent"))
    }

    @Test
    fun audienceNetworkFillsTheNativeBannerUnitAndShowsTheInterstitialOnLeaving() {
        Host.useAds("FACEBOOK_AUDIENCE_NETWORK")
        val activity = Host.openBiography("Jeno").get()
        val container = activity.findViewById<NativeAdLayout>(R.id.nativeBannerAdContainer)
        assertTrue(activity.isShown(R.id.nativeBannerAdContainer))
        assertEquals(1, container.childCount)
        assertEquals("Test advertiser", container.findViewById<TextView>(R.id.native_ad_title).text)
        leave(activity)
        assertTrue(activity.isFinishing)
        assertTrue(logged("onFanInterstitialDisplayed"))
    }

    @Test
    fun aSubscriberGetsNoAds() {
        Host.useAds("ADMOB")
        // Granted before the screen opens, so the purchase is there for any billing query it
        // makes.
        billing.grant("subs", "premium", "signature")
        val activity = Host.openBiography("Jeno").get()
        assertFalse(activity.isShown(R.id.admobNativeTemplate))
        leave(activity)
        assertTrue(activity.isFinishing)
        // Neither log text may appear, so no AdMob interstitial was loaded or shown.
        assertFalse(logged("Admob interstitial") || logged("onInterstitialAd"))
    }

    @Test
    fun leavingWithNoInterstitialLoadedJustCloses() {
        // An empty interstitial unit, with the native unit still set, so no interstitial is ready
        // when the screen closes.
        Host.useAds("ADMOB", interstitialUnit = "")
        val activity = Host.openBiography("Jeno").get()
        leave(activity)
        assertTrue(activity.isFinishing)
        assertTrue(logged("Admob interstitial ad wasn't ready yet."))
    }
}
