/*
 * Builds Flutter platform views for video tiles from creation arguments: a mock animated view, the
 * local participant's view, or a remote participant's view looked up by remoteParticipantSid, with
 * the renderer set to fit for screen sharing and fill otherwise. The chosen view is detached from
 * any old parent, kept screen-on and wrapped in a new FrameLayout; a missing participant yields an
 * empty container.
 */
package bridalor.flutter.bridalor_video

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.opentok.android.BaseVideoRenderer

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ParticipantViewFactory(
    createArgsCodec: MessageCodec<Any?>,
    private val plugin: PluginHandler,
) : PlatformViewFactory(createArgsCodec) {

    private val TAG = "ParticipantViewFactory"

    private fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    override fun create(context: Context?, id: Int, args: Any?): PlatformView {
        // Anything other than a map, including null, throws.
        val creationParams = args as? Map<*, *> ?: throw IllegalStateException("args cannot be null")

        // Flags are checked in order, so isMock wins over isLocal, and only an exact true selects
        // a branch.
        val participantView = if (creationParams["isMock"] == true) {
            debug("create => constructing mock view with params: '${creationParams.values.joinToString(", ")}'")
            MockView(context = context!!)
        } else if (creationParams["isLocal"] == true) {
            debug("create => constructing local view with params: '${creationParams.values.joinToString(", ")}'")

            plugin.getLocalParticipant()?.view
        } else {
            debug("create => constructing remote view with params: '${creationParams.values.joinToString(", ")}'")
            val remoteSid = creationParams["remoteParticipantSid"] as? String
            val isScreenSharingTrack = creationParams["isScreenSharingTrack"] as? Boolean ?: false
            val participant = plugin.getRemoteParticipant(remoteSid)
            if (isScreenSharingTrack) {
                participant?.renderer?.setStyle(
                    BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FIT
                )
            } else {
                participant?.renderer?.setStyle(
                    BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL
                )

            }
            participant?.view
        }
        // A view can have only one parent, so it must leave an earlier platform view's container
        // before being added here, or addView throws.
        if (participantView != null) {
            (participantView.parent as? ViewGroup)?.removeView(participantView)
        }
        participantView?.keepScreenOn = true

        val container = FrameLayout(context!!)
        if (participantView != null) {
            container.addView(participantView)
        }


        return ParticipantView(container, creationParams["isLocal"] == true)
    }
}
