/*
 * Gson-mapped unit config keyed "UnitId" and "IdpInstanceUrl"; getDefault builds one with no IDP
 * URL and unit id 1 unless another is given.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class AppConfigPackageDto (
    @field:SerializedName("UnitId")
    val id: Long,
    @field:SerializedName("IdpInstanceUrl")
    val idpInstanceUrl: String?,
){
    companion object {
        fun getDefault ( id: Long = 1L): AppConfigPackageDto {
            return AppConfigPackageDto(id, null)
        }
    }
}
