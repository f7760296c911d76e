// Stand-in for the WeChat SDK's WXImageObject (not on Maven Central): plain field.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public byte[] imageData;
}
