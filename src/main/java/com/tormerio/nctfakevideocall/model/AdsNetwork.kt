/*
 * Ad network choices; tests store their names under the adsnetwork preference.
 */
package com.tormerio.nctfakevideocall.model

enum class AdsNetwork {
    ADMOB,
    FACEBOOK_AUDIENCE_NETWORK
}
