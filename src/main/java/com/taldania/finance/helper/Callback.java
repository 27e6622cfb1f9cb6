package com.taldania.finance.helper;

/**
 * Single-method callback that signals finished work without passing any result.
 */
public interface Callback {

    public void onDone();

}
