package com.zennerel.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class CreationParamsParser {
    private CreationParamsParser() {}

    /** 安全转换 Flutter creationParams：只保留键为 String 的条目，非 Map 时返回空 Map。 */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(Object args) {
        // Null or any non-Map args yield an immutable empty map, so delegates must only read
        // params, never write to them.
        if (!(args instanceof Map)) {
            return Collections.emptyMap();
        }
        Map<Object, Object> source = (Map<Object, Object>) args;
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<Object, Object> entry : source.entrySet()) {
            // Entries with non-String keys, including null keys, are dropped silently. Values are
            // kept as they are, including null.
            if (entry.getKey() instanceof String) {
                result.put((String) entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The activity a platform view is created in: the context the engine passes to create, or the
     * activity inside it where the engine wraps it (a MutableContextWrapper).
     */
    static Activity activityOf(Context context) {
        return (Activity) (context instanceof Activity ? context : ((ContextWrapper) context).getBaseContext());
    }
}
