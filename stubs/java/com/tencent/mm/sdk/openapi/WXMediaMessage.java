// Stand-in for the WeChat SDK's WXMediaMessage (not on Maven Central): plain fields.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public String description;
	public byte[] thumbData;
}
