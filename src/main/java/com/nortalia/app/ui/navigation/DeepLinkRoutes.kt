package com.nortalia.app.ui.navigation

import android.content.Context
import com.nortalia.app.R

/**
 * Deep-link route patterns from the settings; ".*" stands for the ticket.
 */
class DeepLinkRoutes(context: Context) {
    val dropInQueue: String = context.getString(R.string.deep_link_dropin_queue)
    val appointmentCase: String = context.getString(R.string.deep_link_appointment_case)
}
