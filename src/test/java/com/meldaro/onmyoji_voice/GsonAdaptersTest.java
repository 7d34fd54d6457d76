/*
 * Checks Gson adapters apart from the app. A Gson with i.FACTORY and j.FACTORY registered must
 * write and read java.sql.Date and Time as US-style text and reject other text, and the adapter
 * that the h factory gives for a class must follow SerializedName, inherited fields and defaults,
 * and refuse two fields sharing one JSON name.
 */
package com.meldaro.onmyoji_voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.b.a.h;
import com.google.gson.b.a.i;
import com.google.gson.b.a.j;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.sql.Date;
import java.sql.Time;
import java.util.Collections;
import java.util.Locale;

public class GsonAdaptersTest {

    static class Base {
        @SerializedName("base_name")
        String baseName;
    }

    static class Child extends Base {
        /**
         * The field initializer sets 7, and the test expects a JSON null for n to leave 7 in
         * place.
         */
        @SerializedName("n")
        int number = 7;
        /**
         * No SerializedName, so with IDENTITY naming it appears in JSON as "extra".
         */
        Object extra;
    }

    /**
     * Both fields claim the JSON name "a", so building an adapter for this class must throw.
     */
    static class Twice {
        @SerializedName("a")
        int first;
        @SerializedName("a")
        int second;
    }

    /**
     * An empty instance-creator map, IDENTITY naming for fields without SerializedName, and the
     * default exclusion rules.
     */
    private static <T> TypeAdapter<T> reflective(Class<T> type) {
        h factory = new h(new ConstructorConstructor(Collections.emptyMap()), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT);
        return factory.create(new Gson(), TypeToken.get(type));
    }

    @Test
    public void sqlDateAndTimeRoundTripAndRejectOtherText() {
        Locale locale = Locale.getDefault();
        // US is the default only while the Gson is built and is restored right after, yet the
        // expected strings are US-style, so the formats must already be fixed when create()
        // returns.
        Locale.setDefault(Locale.US);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(i.FACTORY).registerTypeAdapterFactory(j.FACTORY).create();
        Locale.setDefault(locale);
        assertEquals("\"Mar 5, 2024\"", gson.toJson(Date.valueOf("2024-03-05")));
        assertEquals(Date.valueOf("2024-03-05"), gson.fromJson("\"Mar 5, 2024\"", Date.class));
        assertEquals("\"01:02:03 PM\"", gson.toJson(Time.valueOf("13:02:03")));
        assertEquals(Time.valueOf("13:02:03"), gson.fromJson("\"01:02:03 PM\"", Time.class));
        for (Class<?> type : new Class<?>[]{Date.class, Time.class}) {
            try {
                // ISO-style text must be refused with a JsonSyntaxException whose cause is a
                // ParseException.
                gson.fromJson("\"2024-03-05\"", type);
                fail(type + " took text that does not fit");
            } catch (JsonSyntaxException expected) {
                assertTrue(expected.getCause() instanceof java.text.ParseException);
            }
        }
    }

    @Test
    public void reflectiveBindingUsesSerializedNamesAndInheritedFields() throws Exception {
        TypeAdapter<Child> adapter = reflective(Child.class);
        // "unknown" is skipped, and so is "number", because that field's JSON name is n.
        Child child = adapter.fromJson("{\"n\":5,\"base_name\":\"x\",\"unknown\":1,\"number\":9}");
        assertEquals(5, child.number);
        assertEquals("x", child.baseName);
        assertEquals(7, adapter.fromJson("{\"n\":null}").number);
        child.extra = 3;
        // The expected order puts the subclass fields n and extra before the inherited base_name.
        assertEquals("{\"n\":5,\"extra\":3,\"base_name\":\"x\"}", adapter.toJson(child));
        try {
            reflective(Twice.class);
            fail("two fields named a");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("multiple JSON fields named a"));
        }
    }
}
