package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName as b_2

data class AppConfigPackageDto (
    @field:b_2("UnitId")
    val id: Long,
    @field:b_2("IdpInstanceUrl")
    val idpInstanceUrl: String?,
){
    companion object {
        /**
         * The default uses unit ID 1 and no IdpInstanceUrl.
         */
        fun getDefault ( id: Long = 1L): AppConfigPackageDto {
            return AppConfigPackageDto(id, null)
        }
    }
}
