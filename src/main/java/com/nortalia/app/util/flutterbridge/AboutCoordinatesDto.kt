package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName as b_2

/**
 * The property names can change without affecting the keys "Longitude" and "Latitude" given in
 * b_2.
 */
data class AboutCoordinatesDto(
    @field:b_2("Longitude")
    val longitude: Double,
    @field:b_2("Latitude")
    val latitude: Double,
)
