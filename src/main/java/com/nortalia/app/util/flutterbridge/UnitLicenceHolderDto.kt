/*
 * Holds a unit's licence-holder settings as Gson reads or writes them, with each property bound to
 * a capitalised JSON key by its SerializedName annotation. The companion getDefault takes every
 * field as an optional argument, so a caller overrides only the fields it cares about and gets
 * fixed placeholder values for the rest.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitLicenceHolderDto(
    // Id
    @SerializedName("Id")
    val licenceHolderId: Int,

    // DaysToDepersonalizeClientAfterRequest
    @SerializedName("DaysToDepersonalizeClientAfterRequest")
    val daysToDepersonalizeClientAfterRequest: Int,

    // RootUnit
    @SerializedName("RootUnit")
    val rootUnit: Long,

    // LegalName
    @SerializedName("LegalName")
    val companyLegalName: String,

    // DisplayName
    @SerializedName("DisplayName")
    val companyDisplayName: String,

    // RequireClientEmail
    @SerializedName("RequireClientEmail")
    val requireClientEmail: Boolean,

    // RequireClientPhone
    @SerializedName("RequireClientPhone")
    val requireClientPhone: Boolean,

    // HasMultipleLandingPages
    @SerializedName("HasMultipleLandingPages")
    val hasMultipleLandingPages: Boolean,
) {
    companion object {
        /**
         * Each omitted number becomes 1, each flag false and each name a string equal to its
         * parameter name. For example, getDefault(requireClientEmail = true) yields id 1, root
         * unit 1 and placeholder names.
         */
        fun getDefault(
            licenceHolderId: Int = 1,
            daysToDepersonalizeClientAfterRequest: Int = 1,
            rootUnit: Long = 1,
            companyLegalName: String = "companyLegalName",
            companyDisplayName: String = "companyDisplayName",
            requireClientEmail: Boolean = false,
            requireClientPhone: Boolean = false,
            hasMultipleLandingPages: Boolean = false,
        ): UnitLicenceHolderDto {
            return UnitLicenceHolderDto(
                licenceHolderId,
                daysToDepersonalizeClientAfterRequest,
                rootUnit,
                companyLegalName,
                companyDisplayName,
                requireClientEmail,
                requireClientPhone,
                hasMultipleLandingPages
            )
        }
    }
}
