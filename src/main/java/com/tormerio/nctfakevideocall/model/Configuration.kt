/*
 * Gson's target for the configuration JSON; every field may be null.
 */
package com.tormerio.nctfakevideocall.model

data class Configuration(val videos: List<Video?>?, val imageAllUrl: String?)

data class Video(val artistName: String?)
