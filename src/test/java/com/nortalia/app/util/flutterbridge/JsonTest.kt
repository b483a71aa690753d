/*
 * Tests the Gson instance from JsonUtil: its LocalDateTime and ZonedDateTime adapters, both
 * reading and writing, and that the DTOs map the PascalCase keys Dart sends into nested data
 * classes.
 */
package com.nortalia.app.util.flutterbridge

import org.junit.Assert.*
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime

class JsonTest {
    private val gson = JsonUtil().gson
    /**
     * Both types sit in one class, so each parse runs both adapters at once.
     */
    private data class Times(val local: LocalDateTime?, val zoned: ZonedDateTime?)

    /** null and empty read as null; trailing Z dropped (local), added when missing (zoned). */
    @Test
    fun dateTimeAdapters() {
        assertEquals(Times(null, null), gson.fromJson("""{"local":null,"zoned":null}""", Times::class.java))
        /**
         * An empty string reads as null rather than failing to parse.
         */
        assertEquals(Times(null, null), gson.fromJson("""{"local":"","zoned":""}""", Times::class.java))
        val read = gson.fromJson("""{"local":"2024-03-10T12:00:00Z","zoned":"2024-03-10T12:00:00"}""", Times::class.java)
        /**
         * The local time drops the trailing Z, giving 12:00 with no zone; the zoned time had no
         * offset, so it gets UTC.
         */
        assertEquals(Times(LocalDateTime.of(2024, 3, 10, 12, 0), ZonedDateTime.of(2024, 3, 10, 12, 0, 0, 0, ZoneOffset.UTC)), read)
        assertEquals(ZonedDateTime.parse("2024-03-10T12:00+01:00"), gson.fromJson(""""2024-03-10T12:00+01:00"""", ZonedDateTime::class.java))
        /**
         * A trailing Z and a missing offset read to the same UTC value.
         */
        assertEquals(read.zoned, gson.fromJson(""""2024-03-10T12:00:00Z"""", ZonedDateTime::class.java))
        /**
         * A negative offset is kept as given, not moved to UTC.
         */
        assertEquals(ZonedDateTime.parse("2024-03-10T12:00-05:00"), gson.fromJson(""""2024-03-10T12:00-05:00"""", ZonedDateTime::class.java))
        /**
         * Writing matches toString: zero seconds are dropped, giving 12:00, and the zoned value
         * keeps its offset with no Z added.
         */
        assertEquals("""{"local":"2024-03-10T12:00","zoned":"2024-03-10T12:00+01:00"}""",
            gson.toJson(Times(read.local, ZonedDateTime.parse("2024-03-10T12:00+01:00"))))
    }

    /** DTOs read the JSON keys Dart sends. */
    @Test
    fun dtoJsonKeys() {
        val unitConfig = """{"Unit":{"UnitId":2,"Name":"Clinic","Path":"/clinic"},"AppConfig":{"StoreCompanyName":"Store"},
            "Theme":{"primary":"#fff"},"Translations":{"a":"b"},
            "Locale":{"DefaultCountry":"SE","DefaultLanguage":"SV","AvailableLanguages":["sv"],"TimeZoneIana":"UTC",
                "SupportedCountries":[{"CountryCode":"SE","ClientIdentifierNationalIdentityNumber":true,"ClientIdentifierPhoneNumber":false}]},
            "Offer":{"IsListedToClients":true,"HasConditionWorkflow":true,"HasPhysicalLocation":true,"AllowClientAgents":true},
            "TermsOfServiceUrl":"tos","PrivacyPolicyUrl":"pp",
            "LicenceHolder":{"Id":3,"DaysToDepersonalizeClientAfterRequest":4,"RootUnit":5,"LegalName":"L","DisplayName":"D",
                "RequireClientEmail":true,"RequireClientPhone":true,"HasMultipleLandingPages":true},"ReceptionId":6}"""
        // Positional arguments, so they follow each DTO's constructor order; Theme and
        // Translations stay plain string maps.
        val expected = UnitConfigDto(
            UnitInfoDto(2, "Clinic", "/clinic"), UnitConfigInfoDto("Store"), mapOf("primary" to "#fff"), mapOf("a" to "b"),
            UnitLocaleDto("SE", "SV", listOf("sv"), "UTC", listOf(SupportedCountryDto("SE", true, false))),
            UnitOffersDto(true, true, true, true), "tos", "pp", UnitLicenceHolderDto(3, 4, 5, "L", "D", true, true, true), 6
        )
        assertEquals(expected, gson.fromJson(unitConfig, UnitConfigDto::class.java))
    }
}
