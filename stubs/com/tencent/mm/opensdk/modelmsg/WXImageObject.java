// Stand-in for the WeChat open SDK (needs the WeChat app, not available here); see openapi/WXAPIFactory.java.
// An image to share; keeps the picture as PNG bytes.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        if (bitmap == null) return;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            imageData = out.toByteArray();
        } catch (RuntimeException e) {
            imageData = null;
        }
    }
}
