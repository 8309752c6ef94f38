/*
 * Debugging helpers that format a single object field as "name: value" through reflection and
 * estimate an object's size by serializing it. The class is abstract and has only static methods,
 * so it is used without instances.
 */
package dk.melvono.falconengage.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public abstract class DebugUtils {
    /** @return the {@link #fieldToString(Field, Object)} of the field with the given name. */
    private static String fieldToString(String fieldName, Object instance)
            throws NoSuchFieldException, IllegalAccessException {
        // Class.getField finds only public fields, including inherited ones. An unknown name
        // throws NoSuchFieldException.
        return fieldToString(instance.getClass().getField(fieldName), instance);
    }

    /**
     * Takes a field's {@code name}-{@code value} pair returns it as a string.
     *
     * @return a formatted representation of the field that takes the format
     * "fieldName: value".
     */
    private static String fieldToString(Field field, Object instance)
            throws IllegalAccessException {
        // setAccessible lets Field.get read the value without access checks. The %s format prints
        // a null value as "null", and a field named count holding 3 gives "count: 3".
        field.setAccessible(true);
        return String.format("%s: %s", field.getName(), field.get(instance));
    }

    /**
     * The result is the length of the Java serialization stream, including its header and class
     * descriptors, not the object's memory use. Null returns 0. An object that is not Serializable
     * throws NotSerializableException, which is an IOException.
     */
    public static int sizeof(Object obj) throws IOException {

        if (obj == null)
            return 0;

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteOutputStream);
        objectOutputStream.writeObject(obj);
        // The flush pushes buffered block data into the byte stream before toByteArray reads its
        // length.
        objectOutputStream.flush();
        objectOutputStream.close();

        return byteOutputStream.toByteArray().length;
    }

    public static String constraintsToString(ConstraintLayout view) {
        return "";
    }

    public static String constraintsToString(ConstraintSet constraintSet) {
        return "";
    }

    public static <T> String arrayToString(T[] a) {
        return "";
    }

    public static String bundleToString(Bundle bundle) {
        return "";
    }

    public static String collectionToString(Collection<?> collection) {
        return "";
    }

    public static String mapToString(Map<?, ?> map) {
        return "";
    }

    public static String viewVitals(View view) {
        return "";
    }

    public static String viewHierarchyToString(View view) {
        return "";
    }

    public static String viewIdName(View view) {
        return "";
    }

    public static String viewIdName(Context context, int id) {
        return "";
    }

    public static String intentToString(Intent i) {
        return "";
    }

    public static String fieldsToString(Object instance) {
        return "";
    }

    public static String getCallingClass() {
        return "";
    }

    public static String stackTrace() {
        return "";
    }
}
