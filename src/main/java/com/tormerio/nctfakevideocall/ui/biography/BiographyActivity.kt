/*
 * Shows the profile of the artist passed in the launching intent, with a bottom sheet and buttons
 * that open a chat screen or a ringing call screen for that artist, and shows ads unless the user
 * holds the premium subscription. onCreate binds the layout, fetches remote configuration when
 * online, reads the chosen ad network from shared preferences and starts the billing processor.
 * The processor later calls onBillingInitialized on this activity, which looks up the subscription
 * and, when there is none, loads AdMob or Audience Network interstitial and native ads. Leaving
 * through back or the toolbar home button goes through onBackPressed, which shows a preloaded
 * interstitial or finishes. adsNetwork, purchaseTransactionDetails and the interstitial references
 * are the state these steps share.
 */
package com.tormerio.nctfakevideocall.ui.biography

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.tormerio.nctfakevideocall.R
import com.tormerio.nctfakevideocall.databinding.ActivityBiographyBinding
import com.tormerio.nctfakevideocall.model.AdsNetwork
import com.tormerio.nctfakevideocall.model.ArtistApi
import com.tormerio.nctfakevideocall.model.ArtistProfile
import com.tormerio.nctfakevideocall.ui.chat.ChatActivity
import com.tormerio.nctfakevideocall.ui.ringing.RingingActivity
import com.tormerio.nctfakevideocall.util.RetrofitBuilder
import com.tormerio.nctfakevideocall.util.SubscriptionDialog
import com.tormerio.nctfakevideocall.util.UiHelper
import dagger.hilt.android.AndroidEntryPoint
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class BiographyActivity : Hilt_BiographyActivity(), BillingProcessor.IBillingHandler {

    /**
     * Source of the ad network choice and of the ad unit ids, read under the keys "adsnetwork",
     * "admob_i", "admob_n", "fan_i" and "fan_n"; a missing key reads as an empty string.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Supplies the connectivity check and the toasts shown when there is no connection or the
     * configuration fetch fails.
     */
    @Inject
    lateinit var uiHelper: UiHelper

    /**
     * Assigned only in the Audience Network branch of onBillingInitialized, and read by initIntAds
     * when that network is selected.
     */
    private lateinit var fanInterstitialAd: InterstitialAd

    /**
     * Set by the AdMob load callback when an interstitial is ready; null before that, after a
     * failed load, and once the ad has been shown.
     */
    private var mAdmobInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null

    /**
     * Artist names taken from the first configuration entry's videos by initConfigurations; an
     * entry whose video or name is missing stays in the list as null.
     */
    private var names: List<String?>? = null

    /**
     * Filled by initConfigurations from the first configuration entry; stays null if the fetch
     * fails.
     */
    private var imageAllUrl: String? = null

    /**
     * Built in onBillingInitialized from the premium listing details, so it is null until billing
     * is ready.
     */
    private var subscriptionDialog: SubscriptionDialog? = null

    private lateinit var binding: ActivityBiographyBinding

    /**
     * Created in onCreate and released in onDestroy; its results come back through the
     * IBillingHandler methods below.
     */
    private lateinit var bp: BillingProcessor

    /**
     * Holds the name of an AdsNetwork entry; a value matching no entry means no ads are loaded and
     * initIntAds does nothing.
     */
    private lateinit var adsNetwork: String

    /**
     * Details of the premium subscription, or null when billing has not initialised yet or nothing
     * is owned; hasSubscription reads only this field.
     */
    private var purchaseTransactionDetails: TransactionDetails? = null
    /**
     * Copied from the billing processor and passed to SubscriptionDialog.
     */
    private var isSubscriptionUpdateSupported = false

    /**
     * Behaviour of the profile bottom sheet, kept so its state can be set after creation.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data-binding layout must be set before any binding field is used, because every
        // later step reads views from binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_biography)
        setSupportActionBar(binding.toolbar)

        // Without a connection the configuration fetch is skipped entirely and only a toast is
        // shown; the rest of setup still runs.
        if (uiHelper.connectivityStatus) {
            // lifecycleScope cancels the fetch if the activity is destroyed before it completes.
            lifecycleScope.launch { initConfigurations() }
        } else {
            uiHelper.showToastNoInternet(this)
        }

        // Read before the billing processor is created because onBillingInitialized chooses which
        // ad network to load from this value.
        adsNetwork = sharedPreferences.getString("adsnetwork", "").toString()

        // The license key comes from string resources; initialize() opens the billing connection,
        // and onBillingInitialized runs once that connection is ready.
        bp = BillingProcessor.newBillingProcessor(
            this, resources.getString(R.string.play_console_license), this
        ).apply { initialize() }

        // May be null if the launcher omitted the extra; the profile is then left unbound and the
        // chat and call intents carry a null artist.
        val artist = intent.getParcelableExtra<ArtistApi>("artist")

        // The sheet starts collapsed; this first callback only logs state changes and slide
        // offsets.
        binding.bottomSheet.apply {
            // init the bottom sheet behavior
            bottomSheetBehavior = BottomSheetBehavior.from(this).apply {
                // start collapsed
                state = BottomSheetBehavior.STATE_COLLAPSED

                // set callback for changes
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        Log.d("BiographyActivity", "onStateChanged: ")
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        Log.d("BiographyActivity", "onSlide: ")
                    }
                })
            }
        }

        // The profile card fades in once, each time the activity is created.
        val animationFadeIn: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        binding.cardView.startAnimation(animationFadeIn)

        binding.buttonBack.setOnClickListener {
            // Goes through onBackPressed so the interstitial logic runs for the on-screen back
            // button as well.
            onBackPressed()
        }

        binding.buttonChat.setOnClickListener {
            // The trace covers only building the intent and calling startActivity, not the time
            // the chat screen takes to appear.
            val performanceTrace = Firebase.performance.newTrace("btnMessage")
            performanceTrace.start()
            val intent = Intent(this, ChatActivity::class.java)
            intent.putExtra("artist", artist)
            startActivity(intent)
            performanceTrace.stop()
        }

        binding.buttonVideo.setOnClickListener {
            // Same pattern as the chat button, but opens the ringing screen that starts the fake
            // call for this artist.
            val performanceTrace = Firebase.performance.newTrace("btnVideo")
            performanceTrace.start()
            val intent = Intent(this, RingingActivity::class.java)
            intent.putExtra("artist", artist)
            startActivity(intent)
            performanceTrace.stop()
        }

        // This second callback on the same sheet keeps the arrow in step with the sheet: expanded
        // shows a down chevron, while settling and collapsed show an up chevron; dragging and
        // hidden only log.
        BottomSheetBehavior.from(binding.bottomSheet)
            .addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_DRAGGING -> Log.d(
                            "BiographyActivity",
                            "onStateChanged: "
                        )
                        BottomSheetBehavior.STATE_SETTLING -> binding.bottomSheetArrow.setImageResource(
                            R.drawable.icn_chevron_up
                        )
                        BottomSheetBehavior.STATE_EXPANDED -> binding.bottomSheetArrow.setImageResource(
                            R.drawable.icn_chevron_down
                        )
                        BottomSheetBehavior.STATE_COLLAPSED -> binding.bottomSheetArrow.setImageResource(
                            R.drawable.icn_chevron_up
                        )
                        BottomSheetBehavior.STATE_HIDDEN -> Log.d(
                            "BiographyActivity",
                            "onStateChanged: "
                        )
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    Log.d("BiographyActivity", "onSlide: ")
                }
            })

        // Selects the string-array resource whose name matches the artist's name exactly; for
        // example the name "Kun" loads R.array.kun, while "kun", null or an unlisted name matches
        // no branch and binding.artist is left unset.
        when (artist?.name) {
            "Jeno" -> resources.getStringArray(R.array.jeno)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Chenle" -> resources.getStringArray(R.array.chenle)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Jungwoo" -> resources.getStringArray(R.array.jungwoo)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Ten" -> resources.getStringArray(R.array.ten)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Kun" -> resources.getStringArray(R.array.kun)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Xiaojun" -> resources.getStringArray(R.array.xiaojun)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Yangyang" -> resources.getStringArray(R.array.yangyang)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Yuta Nakamoto" -> resources.getStringArray(R.array.yuta)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "WINWIN" -> resources.getStringArray(R.array.winwin)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Lucas" -> resources.getStringArray(R.array.lucas)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Taeil" -> resources.getStringArray(R.array.taeil)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Doyoung" -> resources.getStringArray(R.array.doyoung)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Jaehyun" -> resources.getStringArray(R.array.jaehyun)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Mark Lee" -> resources.getStringArray(R.array.marklee)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Johny" -> resources.getStringArray(R.array.johny)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Taeyong" -> resources.getStringArray(R.array.taeyong)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Jaemin" -> resources.getStringArray(R.array.jaemin)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Sungchan" -> resources.getStringArray(R.array.sungchan)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Hendery" -> resources.getStringArray(R.array.hendery)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Jisung" -> resources.getStringArray(R.array.jisung)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Renjun" -> resources.getStringArray(R.array.renjun)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Haechan" -> resources.getStringArray(R.array.haechan)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
            "Shotaro" -> resources.getStringArray(R.array.shotaro)
                .let { profile -> initArtistProfile(profile.toList(), artist.imageUrl) }
        }

    }

    /**
     * Builds the bound profile from the artist's image URL plus the first four entries of the
     * resource array.
     */
    private fun initArtistProfile(list: List<String>, imageUrl: String?) {
        // Entries are taken by position, so an array such as ["a","b","c","d"] becomes
        // ArtistProfile(imageUrl, "a", "b", "c", "d"); an array with fewer than four entries
        // throws IndexOutOfBoundsException.
        val artistProfile = ArtistProfile(
            imageUrl, list[0], list[1], list[2], list[3]
        )
        // Assigning the binding variable is what fills the profile views in the layout.
        binding.artist = artistProfile
    }

    /**
     * A subscription counts as held only when the transaction details carry a purchase signature;
     * for example, details without purchaseInfo, or null details before billing is ready, both
     * give false.
     */
    private fun hasSubscription(): Boolean {
        return purchaseTransactionDetails?.purchaseInfo?.signature != null
    }

    /**
     * Runs once the billing connection is ready, so this is where the subscription state first
     * becomes known and where ad loading begins.
     */
    override fun onBillingInitialized() {
        Log.d(javaClass.simpleName, "onBillingInitialized: ")
        isSubscriptionUpdateSupported = bp.isSubscriptionUpdateSupported
        // Refreshes the owned-purchase cache before the subscription is queried, so the lookup
        // below reflects the user's current purchases.
        bp.loadOwnedPurchasesFromGoogle()
        // Looks up the product whose id is in the premium string resource; null means it is not
        // owned.
        purchaseTransactionDetails =
            bp.getSubscriptionTransactionDetails(resources.getString(R.string.premium))
        subscriptionDialog = SubscriptionDialog(
            this,
            bp.getSubscriptionListingDetails(resources.getString(R.string.premium)),
            isSubscriptionUpdateSupported,
            bp
        )

        // Subscribers get no ads at all; for everyone else the stored network name decides which
        // SDK is set up.
        if (!hasSubscription()) {
            when (adsNetwork) {
                // Makes the native template visible up front; it is hidden again if the native ad
                // fails to load.
                AdsNetwork.ADMOB.name -> {
                    binding.admobNativeTemplate.visibility = View.VISIBLE
                    // Interstitial and native loading happen inside the initialisation callback so
                    // they start only after the SDK reports its adapters.
                    MobileAds.initialize(this@BiographyActivity) { initializationStatus ->
                        val statusMap = initializationStatus.adapterStatusMap
                        for (adapterClass in statusMap.keys) {
                            val status = statusMap[adapterClass]
                            val logMessage = String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass,
                                status!!.description,
                                status.latency
                            )
                            Log.d("BiographyActivity", "onBillingInitialized: $logMessage")
                        }
                        val adRequestInterstitial: AdRequest = AdRequest.Builder().build()
                        // Preloads the interstitial that initIntAds shows when the user leaves;
                        // the ad unit id is read from shared preferences under "admob_i".
                        com.google.android.gms.ads.interstitial.InterstitialAd.load(
                            this,
                            sharedPreferences.getString("admob_i", "").toString(),
                            adRequestInterstitial,
                            object : InterstitialAdLoadCallback() {
                                override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onInterstitialAdLoaded: "
                                    )
                                    mAdmobInterstitialAd = interstitialAd
                                }

                                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onInterstitialAdFailedToLoad: ${loadAdError.message}"
                                    )
                                    mAdmobInterstitialAd = null
                                }
                            })
                        MobileAds.initialize(
                            this
                        ) { }

                        // Requests native ads for the unit id stored under "admob_n"; the count
                        // passed to loadAds is 1, so one ad fills the template.
                        AdLoader.Builder(
                            this,
                            sharedPreferences.getString("admob_n", "").toString()
                        )
                            .forNativeAd { nativeAd: NativeAd ->
                                // If this callback occurs after the activity is destroyed, you must call
                                // destroy and return or you may get a memory leak.
                                if (this@BiographyActivity.isDestroyed) {
                                    nativeAd.destroy()
                                    return@forNativeAd
                                }

                                // Show the ad.
                                val styles =
                                    NativeTemplateStyle.Builder()
                                        .withMainBackgroundColor(ColorDrawable(Color.WHITE))
                                        .build()
                                // The white background style is set before the ad so the template
                                // renders with it.
                                binding.admobNativeTemplate.setStyles(styles)
                                binding.admobNativeTemplate.setNativeAd(nativeAd)
                            }
                            .withAdListener(object : com.google.android.gms.ads.AdListener() {
                                override fun onAdLoaded() {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onNativeAdLoaded: "
                                    )
                                    super.onAdLoaded()
                                }

                                // On failure the template is collapsed with GONE so it takes no
                                // space in the layout.
                                override fun onAdFailedToLoad(adError: LoadAdError) {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onNativeAdFailedToLoad: ${adError.message}"
                                    )
                                    binding.admobNativeTemplate.visibility = View.GONE

                                }

                                override fun onAdOpened() {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onNativeAdOpened: "
                                    )
                                    super.onAdOpened()
                                }

                                override fun onAdClicked() {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onNativeAdClicked: "
                                    )
                                    super.onAdClicked()
                                }

                                override fun onAdImpression() {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onNativeAdImpression: "
                                    )
                                    super.onAdImpression()
                                }

                                override fun onAdClosed() {
                                    Log.d(
                                        "BiographyActivity",
                                        "onBillingInitialized: onNativeAdClosed: "
                                    )
                                    super.onAdClosed()
                                }
                            })
                            .build()
                            .loadAds(
                                AdRequest.Builder().build(),
                                1
                            )
                    }
                }
                // Shows the native banner container before loading; integration errors are
                // reported through callbacks rather than thrown.
                AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name -> {
                    binding.nativeBannerAdContainer.visibility = View.VISIBLE
                    AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE)
                    AudienceNetworkAds.initialize(this)
                    AudienceNetworkAds.InitListener { initResult ->
                        if (initResult.isSuccess) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: init FAN " + AudienceNetworkAds.isInitialized(
                                    this
                                )
                            )
                        } else {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: init FAN " + AudienceNetworkAds.isInitialized(
                                    this
                                )
                            )
                        }
                    }

                    val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
                        override fun onError(ad: Ad?, adError: AdError?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (INT) onFanError: " + adError?.errorMessage
                            )
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Log.d("BiographyActivity", "onBillingInitialized: (INT) onFanAdLoaded: ")
                        }

                        override fun onAdClicked(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (INT) onFanAdClicked: "
                            )
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (INT) onFanLoggingImpression: "
                            )
                        }

                        override fun onInterstitialDisplayed(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (INT) onFanInterstitialDisplayed: "
                            )
                        }

                        override fun onInterstitialDismissed(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (INT) onFanInterstitialDismissed: "
                            )
                        }
                    }

                    // Preloads the interstitial for the placement id stored under "fan_i"; its
                    // listener only logs, and initIntAds checks isAdLoaded before showing.
                    fanInterstitialAd = InterstitialAd(
                        this,
                        sharedPreferences.getString("fan_i", "").toString()
                    )
                    fanInterstitialAd.loadAd(
                        fanInterstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build()
                    )

                    // The native banner uses the placement id stored under "fan_n", and is built
                    // before its listener so the listener can compare against it.
                    val nativeBannerAd = NativeBannerAd(
                        this,
                        sharedPreferences.getString("fan_n", "").toString()
                    )
                    val nativeAdListener: NativeAdListener = object : NativeAdListener {
                        override fun onMediaDownloaded(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (NATIVE) onFanMediaDownloaded: "
                            )
                        }

                        override fun onError(ad: Ad?, adError: AdError?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (NATIVE) onFanError: " + adError?.errorMessage
                            )
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (NATIVE) onFanAdLoaded: "
                            )
                            // Ignores load events for any ad other than this banner.
                            if (nativeBannerAd != ad) {
                                return
                            }

                            // Clears any earlier view registration before the banner is bound to a
                            // new view.
                            nativeBannerAd.unregisterView()

                            // Add the Ad view into the ad container.
                            val nativeAdLayout = binding.nativeBannerAdContainer
                            val inflater = LayoutInflater.from(this@BiographyActivity)
                            // Inflated with attachToRoot false and added explicitly on the next
                            // line, so the view is added to the container exactly once.
                            val adView = inflater.inflate(
                                R.layout.native_banner_ad_unit,
                                nativeAdLayout,
                                false
                            ) as LinearLayout
                            nativeAdLayout.addView(adView)

                            val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
                            val adOptionsView = AdOptionsView(
                                this@BiographyActivity,
                                nativeBannerAd,
                                nativeAdLayout
                            )
                            // The AdChoices container is emptied first so a repeated load does not
                            // stack option views; the new one goes in at index 0.
                            adChoicesContainer.removeAllViews()
                            adChoicesContainer.addView(adOptionsView, 0)

                            val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
                            val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
                            val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
                            val nativeAdIconView = adView.findViewById<MediaView>(R.id.native_icon_view)
                            val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

                            nativeAdCallToAction.text = nativeBannerAd.adCallToAction
                            // Without a call to action the button becomes INVISIBLE rather than
                            // GONE, so it keeps its place in the layout.
                            nativeAdCallToAction.visibility =
                                if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
                            nativeAdTitle.text = nativeBannerAd.advertiserName
                            nativeAdSocialContext.text = nativeBannerAd.adSocialContext
                            sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

                            // Register the Title and CTA button to listen for clicks.
                            val clickableViews: MutableList<View> = ArrayList()
                            // Only the title and the call-to-action button are clickable; the icon
                            // view is passed as the media view.
                            clickableViews.add(nativeAdTitle)
                            clickableViews.add(nativeAdCallToAction)
                            nativeBannerAd.registerViewForInteraction(
                                adView,
                                nativeAdIconView,
                                clickableViews
                            )
                        }

                        override fun onAdClicked(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (NATIVE) onFanAdClicked: "
                            )
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            Log.d(
                                "BiographyActivity",
                                "onBillingInitialized: (NATIVE) onFanLoggingImpression: "
                            )
                        }
                    }
                    // Loading starts here; everything above only prepares the listener that fills
                    // the container when the ad arrives.
                    nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build()
                    )
                }
            }
        }
    }

    /**
     * Purchases are only logged here; subscription state is read again in onBillingInitialized the
     * next time the activity starts.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        Log.d(javaClass.simpleName, "onProductPurchased: ")
    }

    override fun onPurchaseHistoryRestored() {
        Log.d(javaClass.simpleName, "onPurchaseHistoryRestored: ")
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Log.d(javaClass.simpleName, "onBillingError: ")
    }

    /**
     * The default back handling runs first; without a subscription initIntAds then shows an
     * interstitial or finishes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!hasSubscription()) {
            initIntAds()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home button takes the same path as the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        if (adsNetwork == AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name) {
            binding.admobNativeTemplate.visibility = View.VISIBLE
        }
        // Releases the billing connection opened in onCreate before the activity is torn down.
        bp.release()
        super.onDestroy()
    }

    /**
     * Fetches remote configuration and keeps the artist names and shared image URL from its first
     * entry; any failure is reported with a toast and leaves both fields unchanged.
     */
    suspend fun initConfigurations() {
        // A new Retrofit client is built on every call, against a fixed base address.
        val retrofit = RetrofitBuilder("http://config-server.example:8102/api/").buildRetrofit()
        // A network IOException becomes a null response, which the check below treats the same as
        // an unsuccessful one.
        try {
            retrofit.getConfiguration()
        } catch (e: IOException) {
            null
        }.let {
            // Comparing with true covers both null and failure; for example, a null response gives
            // null == true, which is false, so the toast is shown.
            if (it?.isSuccessful == true) {
                try {
                    // Each video maps to its artist name; for example, videos [{artistName "x"},
                    // null] gives names ["x", null]. An empty body or an empty list leaves names
                    // null.
                    names = it.body()?.firstOrNull()?.videos?.map { video ->
                        video?.artistName
                    }?.toList()
                    imageAllUrl = it.body()?.firstOrNull()?.imageAllUrl
                } catch (e: Exception) {
                    // Any exception while reading the body is reported with the same toast as a
                    // failed request.
                    uiHelper.showToastShortFailedToRetrieveData(this)
                }
            } else {
                uiHelper.showToastShortFailedToRetrieveData(this)
            }
        }
    }

    /**
     * Shows the preloaded interstitial for the selected network, or finishes the activity when
     * none is ready.
     */
    private fun initIntAds() {
        when (adsNetwork) {
            // With no loaded AdMob interstitial the activity simply finishes, which is the path
            // taken when the load failed or is still in progress.
            AdsNetwork.ADMOB.name -> if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd?.show(this@BiographyActivity)
                mAdmobInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    // Clearing the reference after the ad is shown stops the same interstitial
                    // from being shown a second time.
                    override fun onAdShowedFullScreenContent() {
                        Log.d(
                            "BiographyActivity",
                            "onBillingInitialized: onInterstitialAdShowedFullScreenContent: "
                        )
                        // Called when ad is shown.
                        mAdmobInterstitialAd = null
                        finish()
                    }

                    // Dismissing the ad, failing to show it and clicking it each finish the
                    // activity; only the impression callback leaves it open.
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(
                            "BiographyActivity",
                            "onBillingInitialized: onInterstitialAdDismissedFullScreenContent: "
                        )
                        // Called when ad dismissed
                        finish()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError?) {
                        Log.d(
                            "BiographyActivity",
                            "onBillingInitialized: onInterstitialAdFailedToShowFullScreenContent: ${adError?.message}"
                        )
                        // Called when ad fails to show.
                        finish()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        Log.d(
                            "BiographyActivity",
                            "onBillingInitialized: onInterstitialAdImpression: "
                        )
                        // Called when an impression is recorded for an ad.
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        Log.d(
                            "BiographyActivity",
                            "onBillingInitialized: onInterstitialAdClicked: "
                        )
                        // Called when ad is clicked.
                        finish()
                    }
                }
            } else {
                Log.d(
                    "BiographyActivity",
                    "onBillingInitialized: Admob interstitial ad wasn't ready yet."
                )
                finish()
            }
            AdsNetwork.FACEBOOK_AUDIENCE_NETWORK.name -> {
                // The Audience Network interstitial is shown only once it reports loaded;
                // otherwise the activity finishes at once.
                if (fanInterstitialAd.isAdLoaded) {
                    fanInterstitialAd.show()
                } else {
                    finish()
                }
            }
        }
    }

}
