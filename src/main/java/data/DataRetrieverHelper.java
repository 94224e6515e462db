/*
 * Static wrappers that read keyed values from a DataRetriever. Primitive getters pass zero or
 * false as the retriever's default, and the OrNull getters pass null. getMappedOrDefault adds a
 * fetch-then-transform step that falls back to a default on any exception. Nothing is stored
 * between calls.
 */
package data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.Function;
import io.bidmachine.utils.data.DataRetriever;

public final class DataRetrieverHelper<K> {

    /**
     * Passes 0.0 as the default argument; a caller that must tell a stored zero from the default
     * should use getDoubleOrNull instead.
     */
    public static double getDouble(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getDouble(key, 0.0);
    }

    public static int getInt(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getInteger(key, 0);
    }

    @Nullable
    public static Object getObjectOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getObjectOrNull(key, null);
    }

    @Nullable
    public static Double getDoubleOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getDoubleOrNull(key, null);
    }

    @Nullable
    public static Float getFloatOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getFloatOrNull(key, null);
    }

    @Nullable
    public static Boolean getBooleanOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getBooleanOrNull(key, null);
    }

    public static boolean getBoolean(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getBoolean(key, false);
    }

    @Nullable
    public static Object getOrNullSafely(DataRetriever dataRetriever, @NonNull Object key, @NonNull Function function) {
        return dataRetriever.getOrNullSafely(key, null, function);
    }

    @Nullable
    public static String getStringOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getStringOrNull(key, null);
    }

    /**
     * Checked exceptions from the retriever's getOrNull propagate here, unlike getMappedOrDefault,
     * which catches them.
     */
    @Nullable
    public static Object getOrNull(DataRetriever dataRetriever, @NonNull Object key) throws Exception {
        return dataRetriever.getOrNull(key, null);
    }

    @Nullable
    public static Integer getIntegerOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getIntegerOrNull(key, null);
    }

    public static float getFloat(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getFloat(key, 0.0F);
    }

    @Nullable
    public static Object getMappedOrDefault(DataRetriever dataRetriever,
                                            @NonNull Object key, @Nullable Object defaultValue, @NonNull Function function) {
        try {
            // The default is also passed to the lookup, so if the retriever hands it back, the
            // function is applied to the default itself.
            Object object = dataRetriever.getObjectOrNull(key, defaultValue);
            // A null from the lookup is returned as null rather than as defaultValue, and the
            // function is not called.
            if (object == null) {
                return null;
            }
            return function.apply(object);
        } catch (Exception exception) {
            return defaultValue;
        }
    }
}
