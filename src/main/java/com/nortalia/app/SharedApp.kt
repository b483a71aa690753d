package com.nortalia.app

import android.content.pm.PackageInfo

/**
 * App-wide values handed to Dart: the global URL setting, the application id and version code.
 */
object SharedApp {
    val applicationId: String
        get() = VisibaApplication.instance.packageName

    fun getGlobalUrl(): String = VisibaApplication.instance.getString(R.string.global_url)

    fun getAppVersionCode(): Int {
        val info: PackageInfo = VisibaApplication.instance.packageManager.getPackageInfo(applicationId, 0)
        return info.longVersionCode.toInt()
    }
}
