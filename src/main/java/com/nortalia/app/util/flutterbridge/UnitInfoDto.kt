/*
 * Identifies a unit by numeric id, optional name and path.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitInfoDto(
	@SerializedName("UnitId") val unitId: Long,
	@SerializedName("Name") val name: String?,
	@SerializedName("Path") val path: String
)
