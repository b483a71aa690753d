/*
 * Gson model of one node in a unit tree, with id, optional parent id, texts, URL alias, two
 * visibility flags and optional reception id. Children nest the same type, so a hierarchy parses
 * recursively; the companion builds nodes from defaults.
 */
package com.nortalia.app.util.flutterbridge

import com.google.gson.annotations.SerializedName

data class UnitDto(
    @SerializedName("Id") val id: Long,

    @SerializedName("ParentId") val parentId: Long?,

    @SerializedName("Name") val name: String?,

    @SerializedName("Subtitle") val subtitle: String?,

    @SerializedName("UrlAlias") val urlAlias: String,

    @SerializedName("IsClientEntrance") val isClientEntrance: Boolean,

    @SerializedName("IsListedToClients") val isListedToClients: Boolean,

    @SerializedName("Children") val children: List<UnitDto>,

    @SerializedName("ReceptionId") val receptionId: Int?
) {
    companion object {
        /**
         * Defaults give a root leaf with no parent, no children, both flags true and no reception
         * id. When nesting nodes, parentId must be set by hand.
         */
        fun getDefault(
            id: Long = 1L,
            parentId: Long? = null,
            name: String = "node",
            subtitle: String? = "subtitle",
            urlAlias: String = "urlAlias",
            isClientEntrance: Boolean = true,
            isListedToClients: Boolean = true,
            children: List<UnitDto> = emptyList(),
            receptionId: Int? = null
        ): UnitDto {
            return UnitDto(
                id,
                parentId,
                name,
                subtitle,
                urlAlias,
                isClientEntrance,
                isListedToClients,
                children,
                receptionId
            )
        }
    }
}
