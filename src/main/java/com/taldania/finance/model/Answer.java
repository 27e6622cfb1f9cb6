/*
 * Serializable answer option carrying its code, text and display order.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:回答答案
 *
 */

public class Answer implements Serializable{
    public String bocanswercode;
    public String itemcontent;
    public int orderno;
}
