/*
 * Each thread gets its own SimpleDateFormat, built on first use from the constructor's pattern,
 * because one instance shared across threads can give wrong results.
 */
package api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A thread-safe SimpleDateFormat (Locale.US); parse gives null for text it can't read. */
public class DateFormatter {

    private final ThreadLocal<SimpleDateFormat> format;

    public DateFormatter(final String pattern) {
        this.format = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern, Locale.US));
    }

    public String format(Date date) {
        return format.get().format(date);
    }

    public Date parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // Reads from the start of text and ignores anything after the date, so trailing
            // characters do not make it fail.
            return format.get().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
