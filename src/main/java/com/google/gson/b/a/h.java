/*
 * Builds reflective JSON adapters for class types. create pairs an ObjectConstructor with an
 * insertion-ordered map of BoundFields collected from the class and then each superclass, and the
 * nested Adapter walks that map to read or write one JSON object. Each BoundField moves one Java
 * field through the adapter Gson returns for its resolved generic type, and writing goes through k
 * so the value's runtime class can pick the adapter. includeField asks the excluder separately per
 * direction, so a field can be written but not read, or the reverse. A JSON name claimed by two
 * fields throws while the adapter is being built.
 */
package com.google.gson.b.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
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
  private final ConstructorConstructor constructorConstructor;
  private final FieldNamingStrategy fieldNamingPolicy;
  private final Excluder excluder;

  public h(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingPolicy,
                               Excluder excluder) {
    this.constructorConstructor = constructorConstructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
  }

    /**
     * Returns null when Object is not assignable from the raw class, so some other factory must
     * handle that type. Otherwise it pairs the constructor from constructorConstructor with the
     * bound fields of raw and all of its superclasses.
     */
    @Override
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> raw = type.getRawType();

    if (!Object.class.isAssignableFrom(raw)) {
      return null; // it's a primitive!
    }

    // The adapter keeps this constructor and calls it once for every non-null JSON object it
    // reads.
    ObjectConstructor<T> constructor = constructorConstructor.get(type);
    return new Adapter<T>(constructor, getBoundFields(gson, type, raw));
  }

  private BoundField createBoundField(final Gson gson, final Field field, String name,
      final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
    // Checked on the raw field type so that read can leave a primitive field untouched when the
    // JSON holds null, instead of passing null to field.set.
    final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());

    return new BoundField(name, serialize, deserialize) {
          // This initializer runs when the anonymous BoundField is created, that is while
          // getBoundFields runs, so create looks up the adapter for every field type up front
          // rather than on first use.
          final TypeAdapter<?> typeAdapter = gson.getAdapter(fieldType);
      @SuppressWarnings({"unchecked", "rawtypes"}) // the type adapter and field type always agree
      @Override void read(JsonReader reader, Object value)
          throws IllegalAccessException, IOException {
        Object fieldValue = typeAdapter.read(reader);
        // For an int field and JSON null, fieldValue is null and isPrimitive is true, so the field
        // keeps whatever the constructor gave it; for an Integer field the null is stored.
        if (fieldValue != null || !isPrimitive) {
          field.set(value, fieldValue);
        }
      }
      @Override void write(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = field.get(value);
        // Wrapping in k with the declared field type lets a field declared Object that holds a
        // String be written with the String adapter.
        new k(
                gson, this.typeAdapter, fieldType.getType()).write(writer, fieldValue);
      }
    };
  }

  /**
   * Returns true if the field is not excluded for the given direction.
   */
    public boolean includeField(Field f, boolean serialize) {
    // A field is excluded for a direction if excluder excludes either its declared type or the
    // field itself.
    return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
  }

  private String getFieldName(Field f) {
    SerializedName annotation = f.getAnnotation(SerializedName.class);
    // A SerializedName annotation overrides the name produced by fieldNamingPolicy.
    return annotation == null ? fieldNamingPolicy.translateName(f) : annotation.value();
  }

    /**
     * Resolves each field's generic type against the current typeToken, so when class B extends
     * A<String>, a field of type T declared in A is bound as String.
     */
    private Map<String, BoundField> getBoundFields(Gson context, TypeToken<?> type,
      Class<?> raw) {
      Map<String, BoundField> result = new LinkedHashMap<String, BoundField>();
    // An interface yields an empty map, so its adapter writes an empty object and skips every
    // property it reads.
    if (raw.isInterface()) {
      return result;
    }

    // Kept for the duplicate-name message, because typeToken and raw move up the hierarchy as the
    // loop runs.
    Type declaredType = type.getType();
       TypeToken<?> typeToken = type;
    while (raw != Object.class) {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields) {
        boolean serialize = includeField(field, true);
        boolean deserialize = includeField(field, false);
        // A field excluded in both directions is skipped before setAccessible and gets no binding.
        if (!serialize && !deserialize) {
          continue;
        }
        // Lets the BoundField get and set private fields by reflection.
        field.setAccessible(true);
        Type fieldType = $Gson$Types.resolve(typeToken.getType(), raw, field.getGenericType());
        BoundField boundField = createBoundField(context, field, getFieldName(field),
            TypeToken.get(fieldType), serialize, deserialize);
          // A subclass field whose translated name matches a superclass field's, or two
          // SerializedName values that match, throws here rather than letting the later field
          // replace the earlier binding.
          BoundField previous = result.put(boundField.name, boundField);
        if (previous != null) {
          throw new IllegalArgumentException(declaredType
              + " declares multiple JSON fields named " + previous.name);
        }
        
      }
      // The superclass is resolved against the current typeToken so type arguments keep flowing
      // upward; the loop stops once raw reaches Object.
      typeToken = TypeToken.get(
          $Gson$Types.resolve(typeToken.getType(), raw, raw.getGenericSuperclass()));
      raw = typeToken.getRawType();
    }
    return result;
  }

  /**
   * Fields are written in map order: the subclass's fields first, then each superclass's in turn.
   */
  public static final class Adapter<T> extends TypeAdapter<T> {
    private final ObjectConstructor<T> constructor;
    private final Map<String, BoundField> boundFields;

    private Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
      this.constructor = constructor;
      this.boundFields = boundFields;
    }

    @Override public T read(JsonReader in) throws IOException {
      // JSON null is consumed and mapped to null without constructing an instance.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }

      // Created before any property is read, so fields absent from the JSON keep the values the
      // constructor set.
      T instance = constructor.construct();

      try {
        in.beginObject();
        while (in.hasNext()) {
          String name = in.nextName();
            BoundField field = boundFields.get(name);
          // Unknown names and fields excluded for deserialization are skipped together with their
          // whole value, nested objects included.
          if (field == null || !field.deserialized) {
            in.skipValue();
          } else {
            field.read(in, instance);
          }
        }
      } catch (IllegalStateException e) {
        // An unexpected token from the reader arrives as IllegalStateException and is rethrown
        // wrapped in JsonSyntaxException.
        throw new JsonSyntaxException(e);
      } catch (IllegalAccessException e) {
        // Every bound field had setAccessible(true) in getBoundFields, so this exception is
        // reported as an AssertionError rather than as bad input.
        throw new AssertionError(e);
      }
      // Consumes the closing brace once hasNext reports no more properties.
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
        for (BoundField boundField : boundFields.values()) {
          // A field excluded for serialization is left out entirely, name included.
          if (boundField.serialized) {
            out.name(boundField.name);
            boundField.write(out, value);
          }
        }
      } catch (IllegalAccessException e) {
        throw new AssertionError();
      }
      out.endObject();
    }
  }

  /**
   * Name is the JSON key, and the two flags record whether the field takes part in writing and in
   * reading; createBoundField supplies read and write.
   */
  abstract static class BoundField {
    final String name;
    final boolean serialized;
    final boolean deserialized;

    protected BoundField(String name, boolean serialized, boolean deserialized) {
      this.name = name;
      this.serialized = serialized;
      this.deserialized = deserialized;
    }

    abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;

    abstract void write(JsonWriter writer, Object value)
        throws IOException, IllegalAccessException;
  }
}
