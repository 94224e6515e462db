/*
 * Static helpers over a DataConverter, in two families: the OrNull methods call the converter's
 * two-argument form with null as the default, and the OrDefault methods call the one-argument form
 * and swap a null result for the caller's fallback. No state is kept; every call goes straight to
 * the converter passed in.
 */
package data;

import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;

public final class DataConverterHelper {

    public static double toDoubleOrDefault(DataConverter dataConverter, @Nullable Object object, double defaultValue) {
        Double d = dataConverter.toDoubleOrNull(object);
        return d != null ? d : defaultValue;
    }

    public static int toIntOrDefault(DataConverter dataConverter, @Nullable Object object, int defaultValue) {
        Integer i = dataConverter.toIntegerOrNull(object);
        return i != null ? i : defaultValue;
    }

    /**
     * Unlike the other wrappers, checked exceptions from the converter's toOrNull propagate to the
     * caller.
     */
    @Nullable
    public static Object toObjectOrNull(DataConverter dataConverter, @Nullable Object object) throws Exception {
        return dataConverter.toOrNull(object, null);
    }

    @Nullable
    public static Double toDoubleOrNull(DataConverter dataConverter, @Nullable Object object) {
        return dataConverter.toDoubleOrNull(object, null);
    }

    @Nullable
    public static Float toFloatOrNull(DataConverter dataConverter, @Nullable Object object) {
        return dataConverter.toFloatOrNull(object, null);
    }

    @Nullable
    public static Boolean toBooleanOrNull(DataConverter dataConverter, @Nullable Object object) {
        return dataConverter.toBooleanOrNull(object, null);
    }

    public static boolean toBooleanOrDefault(DataConverter dataConverter, @Nullable Object value, boolean defaultValue) {
        Boolean retBoolean = dataConverter.toBooleanOrNull(value);
        return retBoolean != null ? retBoolean.booleanValue() : defaultValue;
    }

    @Nullable
    public static String toStringOrNull(DataConverter dataConverter, @Nullable Object object) {
        return dataConverter.toStringOrNull(object, null);
    }

    @Nullable
    public static Integer toIntegerOrNull(DataConverter dataConverter, @Nullable Object object) {
        return dataConverter.toIntegerOrNull(object, null);
    }

    public static float toFloatOrDefault(DataConverter dataConverter, @Nullable Object object, float defaultValue) {
        Float f = dataConverter.toFloatOrNull(object);
        return f != null ? f : defaultValue;
    }

}
