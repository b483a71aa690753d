package com.nortalia.app.util.flutterbridge

/**
 * A wrapper for unit config and root unit.
 */
data class FlutterAppConfigWrapper(val appConfig: AppConfigPackageDto, val rootUnit: UnitDto)
