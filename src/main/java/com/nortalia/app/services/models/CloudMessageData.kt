/*
 * Names the data entries; keyName is the exact key text read from worker input data, and only
 * NotificationId's key starts in lower case.
 */
package com.nortalia.app.services.models

enum class CloudMessageData(val keyName: String) {
    UnitId("UnitId"),
    ReceptionId("ReceptionId"),
    CallTicket("CallTicket"),
    NotificationId("notificationId"),
    StartTime("StartTime"),
    CaseId("CaseId"),
    IsPhysicalBooking("IsPhysicalBooking"),
    Action("Action"),
    BookedBy("BookedBy"),
    DropInTicket("DropInTicket")
}
