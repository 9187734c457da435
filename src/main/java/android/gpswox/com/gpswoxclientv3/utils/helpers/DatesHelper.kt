/*
 * Converts a "yyyy-MM-dd HH:mm:ss" timestamp read as UTC into the same format in the device's time
 * zone, and returns the input unchanged if parsing fails.
 */
package android.gpswox.com.gpswoxclientv3.utils.helpers

import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

object DatesHelper {
    fun getCorrectDate(date: String): String {
        try {
            val utcFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Z"))

            //ZonedDateTime creation
            val utcZoned = ZonedDateTime.parse(date, utcFormatter)

            // shift by the offset of the device's time zone at that instant, daylight saving included
            val currentZone: ZoneId = ZoneId.systemDefault()
            val zoneOffset: ZoneOffset = currentZone.rules.getOffset(utcZoned.toInstant())
            // Adding the offset moves the clock fields while the zone stays Z, e.g. 12:00:00 with
            // a +02:00 offset (7200 s) formats as 14:00:00.
            return utcZoned.plusSeconds(zoneOffset.totalSeconds.toLong()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))


        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date
    }

}
