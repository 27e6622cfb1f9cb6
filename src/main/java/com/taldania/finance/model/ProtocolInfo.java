package com.taldania.finance.model;

/**
 * 主要功能:协议名称和地址
 */
public class ProtocolInfo {
    public String name;
    public String url;

    public ProtocolInfo() {
    }

    public ProtocolInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
