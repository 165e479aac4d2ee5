// Stand-in for the WeChat SDK's WXImageObject (no registry serves the old com.tencent.mm.sdk packages); the stand-in WeChat shows no shared message, so the image is not kept.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public WXImageObject(Bitmap bitmap) {
    }
}
