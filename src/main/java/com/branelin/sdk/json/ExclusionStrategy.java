package com.branelin.sdk.json;

/**
 * Returning true from either method excludes the class or field from both serialization and
 * deserialization.
 */
public interface ExclusionStrategy {


    /**
     * Determines if a given class should be serialized and deserialized.
     *
     * @param clazz the type object that the class is checking
     * @return {@code true} if this class should be ignored; otherwise {@code false}
     */
    boolean shouldSkipClass(Class<?> clazz);

    /**
     * Determines if a given field should be serialized and deserialized.
     *
     * @param f the field object that is under test
     * @return {@code true} if this field should be ignored; otherwise {@code false}
     */
    boolean shouldSkipField(FieldAttributes f);
}
