package com.mitenia.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T from a subclass, e.g. {@code new TypeReference<List<Bean>>() {}} or a subclass of a
 * generic subclass such as {@code AbsBaseRequest.CallBack<ResponseBean<Bean>>}.
 */
public class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        Type found = Object.class;
        for (Class<?> c = getClass(); c != TypeReference.class && c != null; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                found = ((ParameterizedType) superType).getActualTypeArguments()[0];
                break;
            }
        }
        type = found instanceof Class || found instanceof ParameterizedType ? found : Object.class;
    }

    public Type getType() {
        return type;
    }
}
