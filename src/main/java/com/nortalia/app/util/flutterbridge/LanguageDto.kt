/*
 * Carries a language code under the JSON key LanguageCode; getDefault uses "sv" when no code is
 * given.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class LanguageDto(
    @SerializedName("LanguageCode")
    val languageCode: String
){
    companion object {
        fun getDefault(languageCode: String = "sv") : LanguageDto {
            return LanguageDto(languageCode = languageCode)
        }
    }
}
