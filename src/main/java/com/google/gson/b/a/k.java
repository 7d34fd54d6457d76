package com.google.gson.b.a;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Wraps b, the adapter for the declared type c. Reading always delegates to b; writing may switch
 * to the adapter of the value's runtime class.
 */
final class k<T> extends TypeAdapter<T> {
    private final com.google.gson.Gson a_3;
    private final TypeAdapter<T> b;
    private final Type c;

    k(com.google.gson.Gson content, TypeAdapter<T> delegate,
                 Type type) {
        this.a_3 = content;
        this.b = delegate;
        this.c = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return b.read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // Use the adapter of the runtime type, unless it is reflective while the declared one is not
        TypeAdapter chosen = b;
        // This differs from c only for a non-null value. For example, a field declared Object that
        // holds an Integer is written with the Integer adapter.
        Type runtimeType = a(c, value);
        if (runtimeType != c) {
            chosen = a_3.getAdapter(com.google.gson.reflect.TypeToken.get(runtimeType));
            if (chosen instanceof h.a) {
                boolean originalAdapterFound = b instanceof h.a;
                if (!originalAdapterFound) {
                    chosen = b;
                }
            }
        }
        chosen.write(out, value);
    }

    /**
     * Parameterized and array types keep the declared type even when the value is non-null.
     */
    private Type a(Type type, Object value) {
        return (value != null
                && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>))
                ? value.getClass() : type;
    }
}
