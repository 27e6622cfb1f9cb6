package com.taldania.finance.model;

/**
 * Plain data holder for an amount with its labels, link, status and count.
 */
public class AmountInfo {
    public double amount;
    public String name;
    public String description;
    public String url;
    public String title;
    public int status;
    public int count;
}
