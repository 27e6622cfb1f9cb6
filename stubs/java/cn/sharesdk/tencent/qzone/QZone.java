package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * The platform's name.
 */
public class QZone {
    public static final String NAME = "QZone";
}
