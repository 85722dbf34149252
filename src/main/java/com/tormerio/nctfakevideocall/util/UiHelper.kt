/*
 * Reports whether a network is connected and shows the app's two error toasts.
 */
package com.tormerio.nctfakevideocall.util

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.tormerio.nctfakevideocall.R

class UiHelper(private val context: Context) {

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    @Suppress("DEPRECATION")
    val connectivityStatus: Boolean
        get() = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    /**
     * Shows the toast on the context passed in, not on the stored one.
     */
    fun showToastNoInternet(context: Context) =
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()

    fun showToastShortFailedToRetrieveData(context: Context) =
        Toast.makeText(context, R.string.failed_to_retrieve_data, Toast.LENGTH_SHORT).show()
}
