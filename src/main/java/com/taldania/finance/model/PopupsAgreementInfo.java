package com.taldania.finance.model;

/**
 * 主要功能:弹窗协议 (time is the countdown in seconds, as text)
 */
public class PopupsAgreementInfo {
    public String title;
    public String link;
    public String time;

    public PopupsAgreementInfo(String title, String link, String time) {
        this.title = title;
        this.link = link;
        this.time = time;
    }
}
