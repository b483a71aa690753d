/*
 * Names the translation sets; each translationSetName equals its constant's name.
 */
package com.nortalia.app.util.flutterbridge

enum class TranslationsSet(val translationSetName: String) {
    MobileApp("MobileApp"),
    Patient("Patient")
}
