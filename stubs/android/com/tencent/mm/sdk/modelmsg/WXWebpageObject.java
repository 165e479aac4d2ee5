// Stand-in for the WeChat SDK's WXWebpageObject (no registry serves the old com.tencent.mm.sdk packages).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
