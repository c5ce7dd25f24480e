package com.mitenia.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.mitenia.annotation.JsonKey;

/**
 * JSON to beans, generic beans, lists and maps and back. A field's JSON name is its
 * {@link JsonKey}, else the field's own name.
 */
public class JsonConverter {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                JsonKey key = field.getAnnotation(JsonKey.class);
                return key != null ? key.value() : field.getName();
            })
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    /**
     * Throws on text that is not JSON of the referenced type.
     */
    public static <T> T jsonToObject(String json, TypeReference<T> typeReference) {
        return GSON.fromJson(json, typeReference.getType());
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
