/*
 * Carries a unit's locale settings for Gson: default country and language, the language list, an
 * IANA time-zone id and the supported countries. getDefault fills any omitted argument with a
 * fixed value.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitLocaleDto(
    @SerializedName("DefaultCountry")
    val defaultCountry: String,

    @SerializedName("DefaultLanguage")
    val defaultLanguage: String,

    @SerializedName("AvailableLanguages")
    val languages: List<String>,

    @SerializedName("TimeZoneIana")
    val timeZoneIanaId: String,

    @SerializedName("SupportedCountries")
    val supportedCountries: List<SupportedCountryDto>,
) {
    companion object {
        /**
         * The defaults pair country SE with the upper-case language code SV, while the language
         * list holds lower-case sv and en. The time zone is UTC, and the one supported country is
         * SE, built with false for both other arguments.
         */
        fun getDefault(
            defaultCountry: String = "SE",
            defaultLanguage: String = "SV",
            languages: List<String> = listOf("sv", "en"),
            timeZoneIanaId: String = "UTC",
            supportedCountries: List<SupportedCountryDto> = listOf(
                SupportedCountryDto(
                    "SE",
                    false,
                    false
                )
            ),
        ): UnitLocaleDto {
            return UnitLocaleDto(
                defaultCountry,
                defaultLanguage,
                languages,
                timeZoneIanaId,
                supportedCountries
            )
        }
    }
}
