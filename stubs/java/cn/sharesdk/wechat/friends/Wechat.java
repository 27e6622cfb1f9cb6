package cn.sharesdk.wechat.friends;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * The platform's name.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
