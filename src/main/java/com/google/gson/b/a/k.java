package com.google.gson.b.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Wraps delegate, the adapter for the declared type. Reading always delegates to it; writing may
 * switch to the adapter of the value's runtime class.
 */
final class k<T> extends TypeAdapter<T> {
    private final Gson context;
    private final TypeAdapter<T> delegate;
    private final Type type;

    k(Gson context, TypeAdapter<T> delegate,
                 Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // Use the adapter of the runtime type, unless it is reflective while the declared one is not
        TypeAdapter chosen = delegate;
        // This differs from type only for a non-null value. For example, a field declared Object
        // that holds an Integer is written with the Integer adapter.
        Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
        if (runtimeType != type) {
            chosen = context.getAdapter(TypeToken.get(runtimeType));
            if (chosen instanceof h.Adapter) {
                if (!(delegate instanceof h.Adapter)) {
                    chosen = delegate;
                }
            }
        }
        chosen.write(out, value);
    }

    /**
     * Parameterized and array types keep the declared type even when the value is non-null.
     */
    private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
        return (value != null
                && (type == Object.class || type instanceof TypeVariable<?> || type instanceof Class<?>))
                ? value.getClass() : type;
    }
}
