/*
 * One language for Gson: its code, display name and native name, all required strings.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitLanguageDto(
	@SerializedName("LanguageCode") val languageCode: String,

	@SerializedName("DisplayName") val displayName: String,

	@SerializedName("NativeName") val nativeName: String
)
