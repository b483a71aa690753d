/*
 * Lists the calls Flutter may make into native code. getChannelMethodName lowercases only the
 * first letter, so GetAppMetaData becomes getAppMetaData, the string onMethodCall matches.
 */
package com.nortalia.app.util.flutterbridge

import java.util.Locale

enum class FlutterToNative {
    DownloadFile,
    ReportCrash,
    SendSessionAccessToken,
    Logout,
    StartDropInService,
    StartVideoCallService,
    SetGlobalConfig,
    SetAppConfig,
    SetUnitConfig,
    SetFeatureToggles,
    GetAppMetaData,
    KeepScreenAwake,

    TriggerPushRegistration;

    fun getChannelMethodName() =
        this.name.replaceFirstChar { it.lowercase(Locale.ROOT) }
}
