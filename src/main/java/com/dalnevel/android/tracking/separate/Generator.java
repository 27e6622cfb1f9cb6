/*
 * Declares Java entry points whose bodies are native code, loaded once when the class is first
 * initialized.
 */
package com.dalnevel.android.tracking.separate;

public class Generator {

    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError
        // before any native method runs.
        System.loadLibrary("maxent");
    }

    public native String generate();
    public native String[] generatec();
    public native String platform();
    public native String generatee(String api_key,String cmerchant_no,String sersub_id,String applicationip);

}
