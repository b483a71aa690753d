/*
 * Holds a unit's about details (coordinates, visit address, contact fields and info text) mapped
 * to capitalized JSON keys such as Coordinates and Info; every field is nullable.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitAboutDto(
    @SerializedName("Coordinates")
    val location: AboutCoordinatesDto?,
    @SerializedName("VisitAddressString")
    val visitAddressString: String? = null,
    @SerializedName("Phone")
    val phone: String?,
    @SerializedName("Email")
    val email: String?,
    @SerializedName("Url")
    val url: String?,
    @SerializedName("Info")
    val infoText: String?
){
    companion object{
        /**
         * Every argument has a default, coordinates 0.0, 0.0 and url null, so getDefault() with no
         * arguments fills every field except url.
         */
        fun getDefault(
            location: AboutCoordinatesDto? = AboutCoordinatesDto(0.0, 0.0),
            visitAddressString: String? = "visitAddressString",
            phone: String? = "000",
            email: String? = "test@test.se",
            url: String? = null,
            infoText: String? = "infoText"
        ) : UnitAboutDto {
            return UnitAboutDto(
                location = location,
                visitAddressString = visitAddressString,
                phone = phone,
                email = email,
                url = url,
                infoText = infoText
            )
        }
    }
}
