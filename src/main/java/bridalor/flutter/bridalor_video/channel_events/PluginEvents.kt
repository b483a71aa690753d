/*
 * Two enum constants separate plugin-level error reports from success reports.
 */
package bridalor.flutter.bridalor_video.channel_events

enum class PluginEvents {
    onPluginError,
    onPluginSuccess
}
