package cn.sharesdk.wechat.moments;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * The platform's name.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
