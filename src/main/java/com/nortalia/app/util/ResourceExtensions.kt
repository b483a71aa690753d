/*
 * Builds a name-based android.resource Uri from a raw resource id, usable as a notification sound.
 */
package com.nortalia.app.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.annotation.RawRes

fun Context.uriForResource(@RawRes resId: Int): Uri =
    with(resources) {
        val resourcePackageName = getResourcePackageName(resId)
        val resourceTypeName = getResourceTypeName(resId)
        val resourceEntryName = getResourceEntryName(resId)
        Uri
            .parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$resourcePackageName/$resourceTypeName/$resourceEntryName")
    }
