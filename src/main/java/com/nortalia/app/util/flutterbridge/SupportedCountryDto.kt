/*
 * Describes a supported country and which client identifiers it accepts, national identity number
 * and phone number, serialized under the capitalized JSON keys given in SerializedName. getDefault
 * builds one with country code "sv" and both identifier flags true unless overridden.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class SupportedCountryDto(
    @SerializedName("CountryCode")
    val countryCode: String,
    @SerializedName("ClientIdentifierNationalIdentityNumber")
    val clientIdentifierNationalIdentityNumber: Boolean,
    @SerializedName("ClientIdentifierPhoneNumber")
    val clientIdentifierPhoneNumber: Boolean
) {
    companion object {
        fun getDefault(
            countryCode: String = "sv",
            clientIdentifierNationalIdentityNumber: Boolean = true,
            clientIdentifierPhoneNumber: Boolean = true,
        ): SupportedCountryDto {
            return SupportedCountryDto(
                countryCode = countryCode,
                clientIdentifierNationalIdentityNumber = clientIdentifierNationalIdentityNumber,
                clientIdentifierPhoneNumber = clientIdentifierPhoneNumber
            )
        }
    }
}
