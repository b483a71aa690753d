/*
 * Carries one reception entry of a unit for Gson: ids, an optional name and subtitle, a path and a
 * client-visibility flag. getDefault supplies fixed values for any argument left out.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitReceptionDto(
    @SerializedName("ReceptionId")
    val receptionId: Long,

    @SerializedName("UnitId")
    val unitId: Long,

    @SerializedName("Name")
    val name: String?,

    @SerializedName("Subtitle")
    val subtitle: String?,

    @SerializedName("Path")
    val path: String,

    @SerializedName("IsVisibleToClients")
    val isVisibleToClients: Boolean,
) {
    companion object {
        /**
         * Here name is non-null although the field is nullable, so a default built this way always
         * has a name. Subtitle stays null unless given.
         */
        fun getDefault(
            receptionId: Long = 1,
            unitId: Long = 1,
            name: String = "UnitReception",
            subtitle: String? = null,
            path: String = "/UnitReception",
            isVisibleToClients: Boolean = true
        ): UnitReceptionDto {
            return UnitReceptionDto(
                receptionId,
                unitId,
                name,
                subtitle,
                path,
                isVisibleToClients
            )
        }
    }
}
