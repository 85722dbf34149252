/*
 * Biography facts the binding shows; only imageUrl may be null.
 */
package com.tormerio.nctfakevideocall.model

data class ArtistProfile(
    val imageUrl: String?,
    val fullName: String,
    val birthDate: String,
    val nationality: String,
    val group: String
)
