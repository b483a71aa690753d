/*
 * Lists native-to-Flutter channel calls; getChannelMethodName uppercases each name's first letter,
 * which these names already have.
 */
package com.nortalia.app.util.flutterbridge

import java.util.Locale

enum class NativeToFlutterMethods {
    EnsureConfigLoaded,
    RefreshIdpToken,
    RegisterForNotifications;

    fun getChannelMethodName(): String {
        return name.replaceFirstChar { it.uppercase(Locale.ROOT) }
    }
}
