package com.oracle.cx.mobilesdk.contracts;

import java.util.Map;

/**
 * A configuration setting: a key, a type, a default and the current value, kept as text and read
 * back typed.
 */
public interface ORAConfigSettings {

    String getKey();

    /**
     * The value used until one is stored or set.
     */
    String getDefaultValue();

    String getValue();

    void setValue(String value);

    boolean isValid(String value);

    /**
     * One of "String", "Boolean", "Integer", "Double" and "Map".
     */
    String getConfigType();

    String getStringValue();

    boolean getBoolValue();

    int getIntValue();

    double getDoubleValue();

    Map getMapValue();
}
