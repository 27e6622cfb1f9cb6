package com.taldania.finance.helper;

/**
 * Told whether a piece of work succeeded.
 */
public interface ResultCallback {

    public void onResult(boolean result);

}
