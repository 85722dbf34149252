/*
 * Stores the billing service and the optional ad network before the screen opens, as the tests do,
 * then lets two seconds of main-looper time pass so posted ad callbacks land before anything is
 * read. The server stops in finally, so a failing step still frees its port.
 */
package com.tormerio.nctfakevideocall

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import configserver.ConfigServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the biography screen under Robolectric, its host here, with the configuration server stand-in on this
 * machine and Google Play's billing stand-in: -Dartist, -DimageUrl, -Dadsnetwork (ADMOB, FACEBOOK_AUDIENCE_NETWORK).
 * Prints what the screen shows and writes target/biography.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class Start {

    @Test
    fun start() {
        // Paths are relative to the working directory; writing the PNG fails if target/ does not
        // exist there.
        val server = ConfigServer.start(File("stubs/configuration.json"))
        try {
            Host.registerBilling()
            System.getProperty("adsnetwork")?.let { Host.useAds(it) }
            val screen = Host.openBiography(System.getProperty("artist", "Jeno"), System.getProperty("imageUrl")).get()
            // idleFor moves the shadow clock ahead two seconds, running every task that falls due
            // on the way.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            for (id in listOf(R.id.textFullName, R.id.textBirthDate, R.id.textNationality, R.id.textGroup)) {
                println("${screen.resources.getResourceEntryName(id)}: ${screen.findViewById<TextView>(id).text}")
            }
            for (id in listOf(R.id.admobNativeTemplate, R.id.nativeBannerAdContainer)) {
                val shown = screen.findViewById<View>(id).visibility == View.VISIBLE
                println("${screen.resources.getResourceEntryName(id)}: ${if (shown) "visible" else "gone"}")
            }
            val root = screen.window.decorView
            // The decor view's size follows the @Config qualifiers: 400x800dp at xhdpi's scale of
            // two is 800x1600 pixels; a zero size would make createBitmap throw.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/biography.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: target/biography.png")
        } finally {
            server.stop(0)
        }
    }
}
