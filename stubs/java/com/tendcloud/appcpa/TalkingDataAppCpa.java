package com.tendcloud.appcpa;

/**
 * Stand-in for the install-attribution SDK (com.tendcloud.appcpa), which is not rebuilt here: the
 * events are not reported anywhere.
 */
public class TalkingDataAppCpa {
    public static void onLogin(String accountId) {
    }

    public static void onRegister(String accountId) {
    }

    public static void onCustEvent1() {
    }
}
