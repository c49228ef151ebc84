/*
 * Converts java.util.Date values to and from JSON strings. Output is always formatted with the
 * US-locale format. Input is tried against the default-locale format, then the US-locale format,
 * then DateParseUtils, and the result is returned as a Date, Timestamp or java.sql.Date depending
 * on the requested type. Both directions synchronize on localFormat, so the two DateFormat
 * instances, which have mutable parse state, are only used by one thread at a time.
 */
package com.branelin.sdk.json;

import com.branelin.sdk.net.json.internal.bind.util.DateParseUtils;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DateTypeAdapter
        implements JsonSerializer<Date>,
        JsonDeserializer<Date> {

    /**
     * US-locale format, used for all serialized output and as the second parse attempt.
     */
    private final DateFormat enUsFormat;
    /**
     * Default-locale format, tried first when parsing; its monitor also guards enUsFormat.
     */
    private final DateFormat localFormat;

    DateTypeAdapter() {
        this(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT));
    }

    DateTypeAdapter(String datePattern) {
        this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
    }

    DateTypeAdapter(int style) {
        this(DateFormat.getDateInstance(style, Locale.US), DateFormat.getDateInstance(style));
    }

    public DateTypeAdapter(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US), DateFormat.getDateTimeInstance(
                dateStyle, timeStyle));
    }

    /**
     * Every other constructor delegates here with a US-locale and a default-locale format built
     * the same way.
     */
    DateTypeAdapter(DateFormat enUsFormat, DateFormat localFormat) {
        this.enUsFormat = enUsFormat;
        this.localFormat = localFormat;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A JSON number is also a JsonPrimitive, so it passes this check and is parsed from its
        // text form.
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The date should be a string value");
        }
        Date date = parseDate(json);
        // Types are compared by identity, so a subclass or a parameterized Type ends in the
        // IllegalArgumentException.
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(java.lang.String.valueOf(DateTypeAdapter.class) + " cannot deserialize to " + typeOfT);
        }
    }

    @Override
    public String toString() {
        return DateTypeAdapter.class.getSimpleName() + '(' + localFormat.getClass().getSimpleName() + ')';
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // Locks localFormat even though enUsFormat is used, so this shares one lock with
        // parseDate.
        synchronized (localFormat) {
            String dateFormatAsString = enUsFormat.format(src);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    private Date parseDate(JsonElement json) {
        synchronized (localFormat) {
            // Each failed attempt is swallowed and the next format is tried; only the last failure
            // is reported.
            try {
                return localFormat.parse(json.getAsString());
            } catch (java.text.ParseException ignored) {
            }
            try {
                return enUsFormat.parse(json.getAsString());
            } catch (java.text.ParseException ignored) {
            }
            try {
                // ParsePosition(0) makes parsing start at the first character of the string.
                return DateParseUtils.parse(json.getAsString(), new ParsePosition(0));
            } catch (java.text.ParseException e) {
                throw new JsonSyntaxException(json.getAsString(), e);
            }
        }
    }
}
