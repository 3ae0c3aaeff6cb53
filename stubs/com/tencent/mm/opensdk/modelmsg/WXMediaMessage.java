// Stand-in for the WeChat open SDK (needs the WeChat app, not available here); see openapi/WXAPIFactory.java.
// The message of a share request: a media object plus a thumbnail.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    /** The content of a message (e.g. WXImageObject). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public byte[] thumbData;
    public String title;
    public String description;

    public WXMediaMessage() {
    }
}
