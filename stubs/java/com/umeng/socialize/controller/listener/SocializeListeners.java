// Stand-in for UMeng social share's SocializeListeners (not on Maven Central): only the
// custom-platform click listener the app implements.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.media.UMediaObject;

public class SocializeListeners {

	public interface OnCustomPlatformClickListener {
		void onClick(CustomPlatform platform, String shareContent, UMediaObject mediaObject);
	}
}
