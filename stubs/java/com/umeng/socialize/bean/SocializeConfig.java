// Stand-in for UMeng social share's SocializeConfig (not on Maven Central): the share
// panel settings, only stored.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	public final List<SHARE_MEDIA> removedPlatforms = new ArrayList<SHARE_MEDIA>();
	public final List<CustomPlatform> customPlatforms = new ArrayList<CustomPlatform>();
	public boolean shareSms = true;
	public boolean shareMail = true;

	public void removePlatform(SHARE_MEDIA... platforms) {
		removedPlatforms.addAll(Arrays.asList(platforms));
	}

	public void setShareSms(boolean share) {
		shareSms = share;
	}

	public void setShareMail(boolean share) {
		shareMail = share;
	}

	public void addCustomPlatform(CustomPlatform platform) {
		customPlatforms.add(platform);
	}
}
