/*
 * Carries a unit's offer settings as four booleans mapped to JSON keys through Gson. getDefault
 * builds one with every flag false unless the caller passes a value.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

// Offers
data class UnitOffersDto(
    // isListedToClients
    @SerializedName("IsListedToClients")
    val isListedToClients: Boolean,

    // hasConditionWorkflow
    @SerializedName("HasConditionWorkflow")
    val hasConditionWorkflow: Boolean,

    // hasPhysicalLocations
    @SerializedName("HasPhysicalLocation")
    val hasPhysicalLocations: Boolean = false,

    // allowClientAgents
    @SerializedName("AllowClientAgents")
    val allowClientAgents: Boolean
) {
    companion object {
        /**
         * Only hasPhysicalLocations also has a constructor default, so a direct constructor call
         * may omit it. This method always passes all four flags explicitly.
         */
        fun getDefault(
            isListedToClients: Boolean = false,
            hasConditionWorkflow: Boolean = false,
            hasPhysicalLocations: Boolean = false,
            allowClientAgents: Boolean = false,
        ): UnitOffersDto {
            return UnitOffersDto(
                isListedToClients,
                hasConditionWorkflow,
                hasPhysicalLocations,
                allowClientAgents
            )
        }
    }
}
