package com.bridania.master.util;

import android.os.Bundle;

/**
 * Typed reads of intent extras and fragment arguments.
 */
public class BundleChecker {

    /**
     * The value under key, or defValue when the bundle is null, lacks the key or holds another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, T defValue, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defValue;
        }
        Object value = bundle.get(key);
        if (defValue != null && (value == null || !defValue.getClass().isInstance(value))) {
            return defValue;
        }
        return (T) value;
    }

    /**
     * The value under key; throws IllegalArgumentException when it is missing or of another type.
     */
    public static <T> T getExtraOrThrow(String key, Class<T> type, Bundle bundle) {
        Object value = bundle == null ? null : bundle.get(key);
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Missing extra " + key + " of type " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
