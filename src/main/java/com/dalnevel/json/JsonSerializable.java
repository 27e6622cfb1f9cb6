/*
 * Lets an implementing type return its own JSON text as a string.
 */
package com.dalnevel.json;

public interface JsonSerializable {
    public String toJsonString();
}
