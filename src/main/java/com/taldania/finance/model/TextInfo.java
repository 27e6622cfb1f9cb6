/*
 * Four optional text slots held as public string fields.
 */
package com.taldania.finance.model;

public class TextInfo {
    public String first;
    public String second;
    public String third;
    public String fourth;

}
