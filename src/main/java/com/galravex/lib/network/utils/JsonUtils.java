package com.galravex.lib.network.utils;

import com.mitenia.json.JsonConverter;
import com.mitenia.json.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtils {

    /**
     * The members of a JSON object, in their order; empty for text that is no JSON object.
     */
    public static Map<String, Object> getMap(String json) {
        try {
            Map<String, Object> map = JsonConverter.jsonToObject(json, new TypeReference<LinkedHashMap<String, Object>>() {
            });
            if (map != null) {
                return map;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return new LinkedHashMap<>();
    }
}
