package com.branelin.sdk.json;

import com.branelin.sdk.net.json.internal.ArgumentChecks;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;

/**
 * Read-only view of one reflective Field, handed to exclusion strategies in place of the Field
 * itself.
 */
public final class FieldAttributes {

    private final Field field;

    /**
     * @param f the field object that this {@code FieldAttributes} object represents
     */
    public FieldAttributes(Field f) {
        // Null is rejected here, so every accessor below can use the field without checks.
        ArgumentChecks.checkNotNull(f);
        this.field = f;
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotation) {
        return field.getAnnotation(annotation);
    }

    /**
     * Returns the declared class of the field.
     *
     * @return the type of the field
     */
    public Class<?> getType() {
        return field.getType();
    }

    /**
     * Returns the {@code Type} object of the field.
     *
     * <p>If the declared type is a parameterized type, this method returns the generic type, not the
     * erased version. For example, if the declared type is {@code Map<String, Long>}, this method
     * returns an instance of {@code ParameterizedType} that represents
     * {@code Map<String, Long>}.
     */
    public Type getGenericType() {
        return field.getGenericType();
    }

    public Class<?> getDeclaringClass() {
        return field.getDeclaringClass();
    }

    public String getName() {
        return field.getName();
    }

    boolean isSynthetic() {
        return field.isSynthetic();
    }

    public Collection<Annotation> getAnnotations() {
        // Arrays.asList gives a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(field.getAnnotations());
    }

    /**
     * True if any bit of the mask is set. Passing Modifier.STATIC | Modifier.TRANSIENT matches a
     * field with either one.
     */
    public boolean hasModifier(int modifier) {
        return (field.getModifiers() & modifier) != 0;
    }

    /**
     * Throws IllegalAccessException if the field is not accessible. For a static field the object
     * argument is ignored.
     */
    Object getValue(Object object) throws IllegalAccessException {
        return field.get(object);
    }
}
