/*
 * Converts java.sql.Date to and from JSON strings in a pattern of short month name, day and
 * four-digit year, using the default locale and time zone. FACTORY offers this adapter only when
 * the requested raw type is exactly java.sql.Date, and read goes through readDate. JSON null maps
 * to Java null in both directions.
 */
package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class i extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // An exact class match, so a subclass of java.sql.Date gets no adapter from this
            // factory.
            return type.getRawType() == Date.class ? (TypeAdapter<T>) new i() : null;
        }
    };

    /**
     * SimpleDateFormat keeps mutable state, so reading and writing are synchronized on this
     * adapter because both share format. It uses the default locale and time zone.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public synchronized Date readDate(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
            // The parsed instant is midnight of that day in the default time zone; text that does
            // not fit the pattern throws ParseException, which is rethrown wrapped in
            // JsonSyntaxException.
            long utcMillis = format.parse(in.nextString()).getTime();
            return new Date(utcMillis);
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void write(JsonWriter out, Date value) throws IOException {
        // A null Date is written as JSON null.
        out.value(value == null ? null : format.format(value));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        return readDate(in);
    }
}
