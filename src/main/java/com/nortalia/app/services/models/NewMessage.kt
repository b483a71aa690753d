/*
 * Pairs a case id with a unit id, both held as Long.
 */
package com.nortalia.app.services.models

class NewMessage(
    val caseId: Long,
    val unitId: Long
)
