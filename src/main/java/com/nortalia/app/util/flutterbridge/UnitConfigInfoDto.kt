/*
 * Holds a unit's app settings block: one nullable store company name.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitConfigInfoDto(
	@SerializedName("StoreCompanyName") val storeCompanyName: String?
)
