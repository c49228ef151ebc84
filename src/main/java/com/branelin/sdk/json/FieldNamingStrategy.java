package com.branelin.sdk.json;

import java.lang.reflect.Field;

/**
 * The returned name is used as the JSON key for that field.
 */
public interface FieldNamingStrategy {

    /**
     * Translates the field name into its JSON field name representation.
     *
     * @param f the field object that we are translating
     * @return the translated field name.
     */
    String translateName(Field f);
}
