package com.google.gson.b.a;

import com.google.gson.p;
import com.google.gson.r;
import com.google.gson.s;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridges from arbitrary user object reflection into JSON.
 */
public final class h
    implements s {
  private final com.google.gson.b.c a_3;
  private final com.google.gson.d b_3;
  private final com.google.gson.b.d c;

  public h(com.google.gson.b.c constructorConstructor, com.google.gson.d fieldNamingPolicy,
                               com.google.gson.b.d c) {
    this.a_3 = constructorConstructor;
    this.b_3 = fieldNamingPolicy;
    this.c = c;
  }

    /**
     * Returns null when Object is not assignable from the raw class, so some other factory must
     * handle that type. Otherwise it pairs the constructor from a_3 with the bound fields of raw
     * and all of its superclasses.
     */
    @Override
  public <T> r<T> a(com.google.gson.e gson, com.google.gson.c.a<T> type) {
    Class<? super T> raw = type.a();

    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }

    com.google.gson.b.h<T> constructor = a_3.a(type);
    return new a<T>(constructor, a(gson, type, raw));
  }

  /**
   * Binds one field under the given JSON name, with separate flags for writing and reading.
   */
  private b a(final com.google.gson.e gson, final Field field, String name,
      final com.google.gson.c.a<?> fieldType, boolean serialize, boolean deserialize) {
    final boolean isPrimitive = com.google.gson.b.i.a((Type) fieldType.a());

    return new b(name, serialize, deserialize) {
          // The adapter for the declared field type is looked up once, when the binding is built,
          // and not for each value.
          final r<?> a = gson.a(fieldType);
      @SuppressWarnings({"unchecked", "rawtypes"}) // the type adapter and field type always agree
      @Override void a(JsonReader reader, Object value)
          throws IllegalAccessException, IOException {
        Object fieldValue = a.b(reader);
        // A null read into a primitive field is not stored, so the field keeps its current value
        // and Field.set does not fail.
        if (fieldValue != null || !isPrimitive) {
          field.set(value, fieldValue);
        }
      }
      @Override void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = field.get(value);
        // Writing goes through k, so the runtime class of the value can choose a more specific
        // adapter.
        k t =
            new k(
                gson, this.a, fieldType.b());
        t.a(writer, fieldValue);
      }
    };
  }

  /**
   * Returns true if the field is not excluded for the given direction.
   */
    public boolean a(Field f, boolean serialize) {
    // A field is excluded for a direction if c excludes either its declared type or the field
    // itself.
    return !c.a(f.getType(), serialize) && !c.a(f, serialize);
  }

  private String a(Field f) {
    com.google.gson.a.b annotation = f.getAnnotation(com.google.gson.a.b.class);
    // A com.google.gson.a.b annotation overrides the name produced by b_3.
    return annotation == null ? b_3.a(f) : annotation.a();
  }

    /**
     * Walks from raw up to, but not including, Object. Fields are collected by JSON name in
     * declaration order, subclass fields first. An interface yields an empty map.
     */
    private Map<String, b> a(com.google.gson.e content, com.google.gson.c.a<?> type,
      Class<?> raw) {
      Map<String, b> result = new LinkedHashMap<String, b>();
    if (raw.isInterface()) {
      return result;
    }

    Type declaredType = type.b();
       com.google.gson.c.a<?> typeToken = type;
    while (raw != Object.class) {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        boolean serialize = a(field, true);
        boolean deserialize = a(field, false);
        if (!serialize && !deserialize) {
          continue;
        }
        field.setAccessible(true);
        // Type variables in the field's generic type are resolved against the current type token,
        // which is already resolved.
        Type fieldType = com.google.gson.b.b.a(typeToken.b(), raw, field.getGenericType());
        b fieldBundle = a(content, field, a(field),
            com.google.gson.c.a.a(fieldType), serialize, deserialize);
          // Duplicate JSON names are rejected, including a subclass field that shadows a
          // superclass field of the same name.
          b previous = result.put(fieldBundle.g, fieldBundle);
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + " declares multiple JSON fields named " + previous.g);
        }
        
      }
      // Moves to the superclass, with its type arguments resolved against the subclass.
      typeToken = com.google.gson.c.a.a(
          com.google.gson.b.b.a(typeToken.b(), raw, raw.getGenericSuperclass()));
      raw = typeToken.a();
    }
    return result;
  }

  public static final class a<T> extends r<T> {
    private final com.google.gson.b.h<T> a;
    private final Map<String, b> b;

    private a(com.google.gson.b.h<T> constructor, Map<String, b> boundFields) {
      this.a = constructor;
      this.b = boundFields;
    }

    @Override public T b(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      // The instance is created before any field is read, so fields absent from the JSON keep
      // whatever the constructor set.
      T instance = a.a();

      try {
        in.beginObject();
        while (in.hasNext()) {
          String name = in.nextName();
            b field = b.get(name);
          // Unknown names, and fields excluded from reading, are skipped rather than rejected.
          if (field == null || !field.i) {
            in.skipValue();
          } else {
            field.a(in, instance);
          }
        }
      } catch (IllegalStateException e) {
        // An unexpected token from the reader arrives as IllegalStateException and is rethrown
        // wrapped in p.
        throw new p(e);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
      in.endObject();
      return instance;
    }

    @Override public void a(JsonWriter out, T value) throws IOException {
      if (value == null) {
        out.nullValue();
        return;
      }

      out.beginObject();
      try {
        for (b boundField : b.values()) {
          // Only fields not excluded from writing are emitted, in map order.
          if (boundField.h) {
            out.name(boundField.g);
            boundField.a(out, value);
          }
        }
      } catch (IllegalAccessException e) {
        throw new AssertionError();
      }
      out.endObject();
    }
  }

  abstract static class b {
    final String g;
    final boolean h;
    final boolean i;

    protected b(String name, boolean serialized, boolean deserialized) {
      this.g = name;
      this.h = serialized;
      this.i = deserialized;
    }

    abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;

    abstract void a(JsonWriter writer, Object value)
        throws IOException, IllegalAccessException;
  }
}
