/*
 * Serializable promoted item with a name, link, code, tips, description and a selection flag.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:广告推送
 */

public class SendSyncInfo implements Serializable{
    public String name;
    public String link;
    public String code;
    public String tips;
    public String desc;
    public boolean isSelected;
}
