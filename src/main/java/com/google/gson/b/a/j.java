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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class j extends TypeAdapter<Time> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Matches java.sql.Time exactly; a subclass gets no adapter from this factory.
            return type.getRawType() == Time.class ? (TypeAdapter<T>) new j() : null;
        }
    };

    /**
     * This is a 12-hour clock with an AM/PM marker, in the default locale. format is shared, hence
     * the synchronized methods. A parsed value has the epoch day as its date part.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public synchronized Time readTime(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            Date date = format.parse(reader.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            // Text that does not fit the pattern is rethrown wrapped in JsonSyntaxException.
            throw new JsonSyntaxException(e);
        }
    }

    public synchronized void write(JsonWriter writer, Time time) throws IOException {
        writer.value(time == null ? null : format.format(time));
    }

    @Override
    public Time read(JsonReader reader) throws IOException {
        return readTime(reader);
    }
}
