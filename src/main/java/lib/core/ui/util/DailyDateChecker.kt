/*
 * Decides whether a stored day string differs from today's. getToday writes the current day as
 * day, zero-based month and year, joined by "-". hasDateChanged parses two such strings and
 * compares the resulting instants; before parsing, normalizeDate raises the month by one so the
 * "dd-MM-yyyy" pattern reads it. Both strings must come from getToday for the month shift to be
 * right.
 */
package lib.core.ui.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DailyDateChecker : Any {

    private val dateFormat: String;

    private val separator: String;

    constructor() : super() {
        this.separator = "-"
        this.dateFormat = "dd-MM-yyyy"
    }

    /**
     * With compareExact, any difference counts; otherwise only a later today counts. A date that
     * fails to parse also counts as a change. Example: saved "7-0-2020" and today "6-0-2020" give
     * true when exact and false when not.
     */
    private fun isDateNewer(savedCalendar: Calendar?, todayCalendar: Calendar?, compareExact: Boolean): Boolean {
        var bool: Boolean
        if (todayCalendar == null || savedCalendar == null) {
            bool = true;
        } else if (compareExact) {
            bool = todayCalendar.getTimeInMillis() != savedCalendar.getTimeInMillis();
        } else {
            bool = todayCalendar.getTimeInMillis() > savedCalendar.getTimeInMillis();
        }

        return bool;
    }

    private fun parseDate(date: String): Calendar? {
        try {
            val string: String = this.normalizeDate(date);
            // Numeric fields parse regardless of digit count, so unpadded values such as
            // "7-1-2020" still match "dd-MM-yyyy".
            val simpleDateFormat: SimpleDateFormat = SimpleDateFormat(this.dateFormat, Locale.ENGLISH);
            val calendar: Calendar = Calendar.getInstance();
            // The parsed time is midnight of that day in the default time zone, so comparing
            // milliseconds compares whole days.
            calendar.setTime(simpleDateFormat.parse(string));
            return calendar;
        } catch (parseException: ParseException) {
            return null;
        }

    }

    /**
     * Raises getToday's zero-based month by one for the "MM" pattern, so "7-3-2020" becomes
     * "7-4-2020". Input without exactly three parts gives "", which fails to parse.
     */
    private fun normalizeDate(date: String): String {
        val parts: Array<String> = date.split(this.separator).toTypedArray()
        var result = ""
        if (parts.size == 3) {
            val stringBuilder: StringBuilder = StringBuilder();
            stringBuilder.append(parts[0]);
            stringBuilder.append(this.separator);
            stringBuilder.append(java.lang.Integer.toString(parts[1].toInt() + 1));
            stringBuilder.append(this.separator);
            stringBuilder.append(parts[2]);
            return stringBuilder.toString();
        }
        return result
    }

    fun hasDateChanged(savedDate: String, today: String, compareExact: Boolean): Boolean {
        return this.isDateNewer(this.parseDate(savedDate), this.parseDate(today), compareExact);
    }

    fun getToday(): String {
        val calendar: Calendar = Calendar.getInstance();
        val stringBuilder: StringBuilder = StringBuilder();
        // MONTH is zero-based and nothing is zero-padded, so the 7th of January is written as
        // "7-0-" followed by the year.
        stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH));
        stringBuilder.append(this.separator);
        stringBuilder.append(calendar.get(Calendar.MONTH));
        stringBuilder.append(this.separator);
        stringBuilder.append(calendar.get(Calendar.YEAR));
        return stringBuilder.toString();
    }

}
