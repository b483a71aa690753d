/*
 * Holds opening state and queue estimates as one immutable value, with opening hours kept as a
 * list of nested Timeslot pairs. The companion's getDefault builds an instance in which every
 * field can be omitted. Omitted fields get false for both closed flags, an empty slot list, no
 * manual-close timestamp, a fixed finish time and five for both wait figures.
 */
package com.nortalia.app.services

import com.nortalia.app.util.flutterbridge.DateTimeDisplaySocket

import java.time.ZonedDateTime

data class DropInOpenStatus(
        val closedWholeDay: Boolean,
        val openSlots: List<Timeslot>,
        val manuallyClosedTimestamp: DateTimeDisplaySocket? = null,
        val estimatedQueueFinishTime: DateTimeDisplaySocket,
        val minimumShownWaitTime: Int,
        val estimatedQueueTime: Int,
        val isCurrentlyClosed: Boolean) {
  /**
   * Holds one opening and closing pair; nothing here checks that opening comes before closing.
   */
  data class Timeslot(
          val openingTime: DateTimeDisplaySocket,
          val closingTime: DateTimeDisplaySocket
  );

  companion object {
    /**
     * Unlike the constructor, every parameter is optional, and the default finish time is parsed
     * again on each call that omits it.
     */
    fun getDefault(
            closedWholeDay: Boolean = false,
            openSlots: List<Timeslot> = listOf<Timeslot>(),
            manuallyClosedTimestamp: DateTimeDisplaySocket? = null,
            estimatedQueueFinishTime: DateTimeDisplaySocket = DateTimeDisplaySocket(ZonedDateTime.parse("2021-01-01T12:00Z")),
            minimumShownWaitTime: Int = 5,
            estimatedQueueTime: Int = 5,
            isCurrentlyClosed: Boolean = false
    ): DropInOpenStatus {
      // Arguments are positional, so their order must match the constructor.
      return DropInOpenStatus(closedWholeDay,
              openSlots,
              manuallyClosedTimestamp, estimatedQueueFinishTime, minimumShownWaitTime, estimatedQueueTime, isCurrentlyClosed)
    }
  }
}
