package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * A WeChat message and its media.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
