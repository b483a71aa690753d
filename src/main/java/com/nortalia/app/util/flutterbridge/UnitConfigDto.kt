/*
 * Gson-mapped configuration for one unit, each property bound to a PascalCase JSON key: unit
 * identity, app settings, theme and translation string maps, locale, legal links and licence
 * holder, with offers and reception id optional. The companion builds a complete instance from
 * placeholders.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitConfigDto(
    @SerializedName("Unit") val unit: UnitInfoDto,

    @SerializedName("AppConfig") val config: UnitConfigInfoDto,

    @SerializedName("Theme") val theme: Map<String, String>,

    @SerializedName("Translations") val translations: Map<String, String>,

    @SerializedName("Locale") val locale: UnitLocaleDto,

    @SerializedName("Offer") val offers: UnitOffersDto?,

    @SerializedName("TermsOfServiceUrl") val termsOfServiceUrl: String,

    @SerializedName("PrivacyPolicyUrl") val privacyPolicyUrl: String,

    @SerializedName("LicenceHolder") val licenceHolder: UnitLicenceHolderDto,

    @SerializedName("ReceptionId") val receptionId: Int?,
) {
    companion object {
        /**
         * Every argument has a placeholder default, so callers override only what they need. Theme
         * and translations start empty, and because unitOffers and receptionId are non-null here,
         * the result always has offers and a reception id of 1.
         */
        fun getDefault(
            unitInfo: UnitInfoDto = UnitInfoDto(
                1,
                "unitName",
                "/best"
            ),
            config: UnitConfigInfoDto = UnitConfigInfoDto("storeCompanyName"),
            theme: Map<String, String> = mapOf(),
            translations: Map<String, String> = mapOf(),
            unitLocale: UnitLocaleDto = UnitLocaleDto.getDefault(),
            unitOffers: UnitOffersDto = UnitOffersDto.getDefault(),
            termsOfServiceUrl: String = "www.vendor.example",
            privacyPolicyUrl: String = "www.vendor.example",
            unitLicenceHolderDto: UnitLicenceHolderDto = UnitLicenceHolderDto.getDefault(),
            receptionId: Int = 1
        ) = UnitConfigDto(
            unitInfo,
            config,
            theme,
            translations,
            unitLocale,
            unitOffers,
            termsOfServiceUrl,
            privacyPolicyUrl,
            unitLicenceHolderDto,
            receptionId
        )
    }
}
