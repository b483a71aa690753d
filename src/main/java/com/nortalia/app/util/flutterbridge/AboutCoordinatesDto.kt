package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

/**
 * The property names can change without affecting the keys "Longitude" and "Latitude" given in
 * SerializedName.
 */
data class AboutCoordinatesDto(
    @field:SerializedName("Longitude")
    val longitude: Double,
    @field:SerializedName("Latitude")
    val latitude: Double,
)
