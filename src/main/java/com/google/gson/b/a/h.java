package com.google.gson.b.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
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
    implements TypeAdapterFactory {
  private final com.google.gson.internal.ConstructorConstructor a_3;
  private final com.google.gson.FieldNamingStrategy b_3;
  private final com.google.gson.internal.Excluder c;

  public h(com.google.gson.internal.ConstructorConstructor constructorConstructor, com.google.gson.FieldNamingStrategy fieldNamingPolicy,
                               com.google.gson.internal.Excluder c) {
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
  public <T> TypeAdapter<T> create(com.google.gson.Gson gson, com.google.gson.reflect.TypeToken<T> type) {
    Class<? super T> raw = type.getRawType();

    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }

    com.google.gson.internal.ObjectConstructor<T> constructor = a_3.get(type);
    return new a<T>(constructor, a(gson, type, raw));
  }

  /**
   * Binds one field under the given JSON name, with separate flags for writing and reading.
   */
  private b a(final com.google.gson.Gson gson, final Field field, String name,
      final com.google.gson.reflect.TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
    final boolean isPrimitive = com.google.gson.internal.Primitives.isPrimitive((Type) fieldType.getRawType());

    return new b(name, serialize, deserialize) {
          // The adapter for the declared field type is looked up once, when the binding is built,
          // and not for each value.
          final TypeAdapter<?> a = gson.getAdapter(fieldType);
      @SuppressWarnings({"unchecked", "rawtypes"}) // the type adapter and field type always agree
      @Override void a(JsonReader reader, Object value)
          throws IllegalAccessException, IOException {
        Object fieldValue = a.read(reader);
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
                gson, this.a, fieldType.getType());
        t.write(writer, fieldValue);
      }
    };
  }

  /**
   * Returns true if the field is not excluded for the given direction.
   */
    public boolean a(Field f, boolean serialize) {
    // A field is excluded for a direction if c excludes either its declared type or the field
    // itself.
    return !c.excludeClass(f.getType(), serialize) && !c.excludeField(f, serialize);
  }

  private String a(Field f) {
    com.google.gson.annotations.SerializedName annotation = f.getAnnotation(com.google.gson.annotations.SerializedName.class);
    // A com.google.gson.a.b annotation overrides the name produced by b_3.
    return annotation == null ? b_3.translateName(f) : annotation.value();
  }

    /**
     * Walks from raw up to, but not including, Object. Fields are collected by JSON name in
     * declaration order, subclass fields first. An interface yields an empty map.
     */
    private Map<String, b> a(com.google.gson.Gson content, com.google.gson.reflect.TypeToken<?> type,
      Class<?> raw) {
      Map<String, b> result = new LinkedHashMap<String, b>();
    if (raw.isInterface()) {
      return result;
    }

    Type declaredType = type.getType();
       com.google.gson.reflect.TypeToken<?> typeToken = type;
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
        Type fieldType = com.google.gson.internal.$Gson$Types.resolve(typeToken.getType(), raw, field.getGenericType());
        b fieldBundle = a(content, field, a(field),
            com.google.gson.reflect.TypeToken.get(fieldType), serialize, deserialize);
          // Duplicate JSON names are rejected, including a subclass field that shadows a
          // superclass field of the same name.
          b previous = result.put(fieldBundle.g, fieldBundle);
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + " declares multiple JSON fields named " + previous.g);
        }
        
      }
      // Moves to the superclass, with its type arguments resolved against the subclass.
      typeToken = com.google.gson.reflect.TypeToken.get(
          com.google.gson.internal.$Gson$Types.resolve(typeToken.getType(), raw, raw.getGenericSuperclass()));
      raw = typeToken.getRawType();
    }
    return result;
  }

  public static final class a<T> extends TypeAdapter<T> {
    private final com.google.gson.internal.ObjectConstructor<T> a;
    private final Map<String, b> b;

    private a(com.google.gson.internal.ObjectConstructor<T> constructor, Map<String, b> boundFields) {
      this.a = constructor;
      this.b = boundFields;
    }

    @Override public T read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      // The instance is created before any field is read, so fields absent from the JSON keep
      // whatever the constructor set.
      T instance = a.construct();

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
        // wrapped in JsonSyntaxException.
        throw new JsonSyntaxException(e);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
      in.endObject();
      return instance;
    }

    @Override public void write(JsonWriter out, T value) throws IOException {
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
