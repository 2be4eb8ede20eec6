/*
 * Turns values of VK's JSON into Java values and fills models by reflection. fillFields matches a
 * model's public fields to JSON keys by name, using parseBoolean and the array helpers for flags
 * and arrays, and VKList.fill or a nested parse() for lists and models. The models call it from
 * their parse() and read differently named keys by hand.
 */
package com.vk.sdk.api.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads values from VK's JSON.
 */
public class ParseUtils {

    /** VK sends flags as 0/1 or true/false. */
    public static boolean parseBoolean(JSONObject from, String name) {
        // A null object or an absent key gives false. A number counts as true when its int part is
        // non-zero: 1 and 2.7 give true, 0 and 0.4 give false; the string "1" is neither Boolean
        // nor Number and gives false.
        Object value = from == null ? null : from.opt(name);
        return value instanceof Boolean ? (Boolean) value : value instanceof Number && ((Number) value).intValue() != 0;
    }

    public static String[] parseStringArray(JSONArray array) {
        // A null array gives null here, while parseIntArray gives an empty array for the same
        // input.
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    public static int[] parseIntArray(JSONArray array) {
        int[] result = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            // Elements that are not numbers become 0 through optInt; a null array gives length 0,
            // so the loop never reads it.
            result[i] = array.optInt(i);
        }
        return result;
    }

    /**
     * Sets each public instance field of the model whose name is a key of the JSON: numbers, strings,
     * flags, int and string arrays, nested models and lists of models. Other fields are left as they are.
     * Models whose parse() needs nothing more call this instead of VKApiModel.parse().
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fillFields(VKApiModel model, JSONObject json) {
        for (Field field : model.getClass().getFields()) {
            // Static and final fields are never written, and an absent or JSON-null key leaves the
            // field's current value, so defaults set earlier survive.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                    || !json.has(field.getName()) || json.isNull(field.getName())) {
                continue;
            }
            String name = field.getName();
            Class<?> type = field.getType();
            Object value = json.opt(name);
            try {
                if (type == int.class) {
                    field.setInt(model, json.optInt(name));
                } else if (type == long.class) {
                    field.setLong(model, json.optLong(name));
                } else if (type == double.class) {
                    field.setDouble(model, json.optDouble(name));
                } else if (type == boolean.class) {
                    field.setBoolean(model, parseBoolean(json, name));
                } else if (type == String.class) {
                    field.set(model, json.optString(name));
                } else if (type == int[].class && value instanceof JSONArray) {
                    field.set(model, parseIntArray((JSONArray) value));
                } else if (type == String[].class && value instanceof JSONArray) {
                    field.set(model, parseStringArray((JSONArray) value));
                } else if (VKList.class.isAssignableFrom(type) && (value instanceof JSONArray || value instanceof JSONObject)) {
                    VKList list = (VKList) type.newInstance();
                    Type generic = field.getGenericType();
                    // A field declared as VKList<VKApiPhoto> takes VKApiPhoto from its generic
                    // argument; a subclass such as VKUsersArray supplies its item class through
                    // itemClass().
                    Class item = type == VKList.class && generic instanceof ParameterizedType
                            ? (Class) ((ParameterizedType) generic).getActualTypeArguments()[0] : list.itemClass();
                    if (value instanceof JSONArray) {
                        list.fill((JSONArray) value, item);
                    } else {
                        list.fill((JSONObject) value, item);
                    }
                    field.set(model, list);
                } else if (VKApiModel.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers()) && value instanceof JSONObject) {
                    field.set(model, ((VKApiModel) type.newInstance()).parse((JSONObject) value));
                }
            } catch (org.json.JSONException e) {
                // a nested object that does not parse is left out, as an absent one
            } catch (IllegalAccessException | InstantiationException e) {
                // Reflection failures are not swallowed like JSON errors: they stop the whole
                // fill, naming the field.
                throw new IllegalStateException(field.toString(), e);
            }
        }
    }
}
