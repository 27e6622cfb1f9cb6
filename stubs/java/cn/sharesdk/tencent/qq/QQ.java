package cn.sharesdk.tencent.qq;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * The platform's name.
 */
public class QQ {
    public static final String NAME = "QQ";
}
