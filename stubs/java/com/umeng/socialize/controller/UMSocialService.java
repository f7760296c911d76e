// Stand-in for UMeng social share's UMSocialService (not on Maven Central). The share
// service is not rebuilt: openShare starts the system's ACTION_SEND chooser with the share
// text; the image is only kept in shareImage (a chooser intent cannot carry a bitmap).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	public String shareContent;
	public UMediaObject shareMedia;
	public UMImage shareImage;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void openShare(Activity activity, boolean flag) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
