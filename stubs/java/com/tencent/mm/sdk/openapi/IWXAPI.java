// Stand-in for the WeChat SDK's IWXAPI (not on Maven Central). The WeChat share service is
// not rebuilt: registering works, sending reports false (no WeChat to send to).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
