// Stand-in for Google Tag Manager's Container: typed reads of the default container's values.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Container {

    /** A value of the form {"macro": "name"} is answered by the callback registered for name. */
    private static final String MACRO = "macro";

    private final JSONObject values;
    private final Map<String, FunctionCallMacroCallback> callbacks =
            new ConcurrentHashMap<String, FunctionCallMacroCallback>();

    Container(JSONObject values) {
        this.values = values;
    }

    public void registerFunctionCallMacroCallback(String functionName,
            FunctionCallMacroCallback callback) {
        callbacks.put(functionName, callback);
    }

    /** The value's text; "" for a missing key or a macro without a callback. */
    public String getString(String key) {
        Object value = values.opt(key);
        if (value instanceof JSONObject && ((JSONObject) value).has(MACRO)) {
            String name = ((JSONObject) value).optString(MACRO);
            FunctionCallMacroCallback callback = callbacks.get(name);
            value = callback == null ? null
                    : callback.getValue(name, Collections.<String, Object>emptyMap());
        }
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }
}
