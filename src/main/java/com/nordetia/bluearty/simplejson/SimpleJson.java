/*
 * Copies the fields a class declares itself between an object and one flat JSON object, each keyed
 * as key() decides. toJson walks fields() and puts every non-null value as it stands. fromJson
 * builds a fresh instance through the no-arg constructor, walks the same fields, converts each
 * present value by the field's SerializeBy, String or int type, and then sets it. Both turn
 * reflection failures into JSONException, so callers catch one exception type.
 */
package com.nordetia.bluearty.simplejson;

import com.nordetia.bluearty.simplejson.annotation.NickName;
import com.nordetia.bluearty.simplejson.annotation.SerializeBy;
import com.nordetia.bluearty.simplejson.serializer.Serializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps an object's fields to and from one JSON object. A field's key is its NickName, else its name;
 * a SerializeBy field is read through its Serializer; static, transient and synthetic fields are left out.
 */
public final class SimpleJson {

    private SimpleJson() {
    }

    /** The non-null fields as one flat object. */
    public static JSONObject toJson(Object object) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                // fields() has already made private fields accessible, so get reaches them here.
                Object value = field.get(object);
                // A null field leaves its key out entirely rather than writing JSON null, so
                // fromJson of this output leaves that field at its default.
                if (value != null) {
                    // The raw field value goes in; SerializeBy is not applied on this side.
                    json.put(key(field), value);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Only the reflective failure's text survives; the cause is not chained.
            throw new JSONException(e.toString());
        }
        return json;
    }

    /** A new T filled from the JSON object text; keys that are absent or null leave the field as it is. */
    public static <T> T fromJson(String text, Class<T> type) throws JSONException {
        JSONObject json = new JSONObject(text);
        try {
            // The type needs a no-arg constructor that reflection may call; without one the lookup
            // fails and ends as JSONException.
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : fields(type)) {
                String key = key(field);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // one leaves the constructor's value in place.
                if (json.isNull(key)) {
                    continue;
                }
                SerializeBy by = field.getAnnotation(SerializeBy.class);
                Class<?> t = field.getType();
                Object value = json.get(key);
                if (by != null) {
                    // The serializer gets the value's text: a nested object as its JSON text, a
                    // number as its digits.
                    value = serializer(by).deserialization(value.toString());
                } else if (t == String.class) {
                    // A number or boolean in the reply becomes its text here, so 12 becomes "12".
                    value = value.toString();
                } else if (t == int.class || t == Integer.class) {
                    // getInt also accepts a numeric string, so "12" and 12 both set 12; a
                    // non-numeric value throws and the whole call fails.
                    value = json.getInt(key);
                }
                // Any other field type gets the raw JSON value; if it does not fit the field, set
                // throws IllegalArgumentException, which becomes JSONException below, and no
                // partly filled object is returned.
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new JSONException(e.toString());
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Only the class's own declared fields count; inherited fields are neither written nor
        // read.
        for (Field field : type.getDeclaredFields()) {
            int m = field.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !field.isSynthetic()) {
                // Lets get and set reach private fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String key(Field field) {
        NickName nick = field.getAnnotation(NickName.class);
        return nick == null ? field.getName() : nick.value();
    }

    @SuppressWarnings("rawtypes")
    private static Serializer serializer(SerializeBy by) throws ReflectiveOperationException {
        // A fresh serializer is built for each field on each fromJson call, so no serializer
        // instance is shared between fields or calls.
        return by.value().getDeclaredConstructor().newInstance();
    }
}
