package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * An app message's extra information.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
