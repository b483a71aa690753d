/*
 * Exposes an already built Android view as a Flutter platform view; on dispose it logs through the
 * plugin singleton and, if the view is a ViewGroup, removes all its children.
 */
package bridalor.flutter.bridalor_video

import android.view.View
import android.view.ViewGroup

import io.flutter.plugin.platform.PlatformView

class ParticipantView(private val view: View, private val isLocal: Boolean) : PlatformView {

    private val TAG = "ParticipantView"

    override fun getView(): View {
        return view
    }

    override fun dispose() {
        BridalorProgrammableVideoPlugin.getInstance?.debug("dispose => Disposing ParticipantView $isLocal")
        // Release resources if any
        when (view) {
            is ViewGroup -> view.removeAllViews()
            else -> null
        }
    }
}
