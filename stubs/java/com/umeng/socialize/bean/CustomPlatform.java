// Stand-in for UMeng social share's CustomPlatform (not on Maven Central): a named entry
// with an icon and a click listener, only stored.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class CustomPlatform {

	public String mName;
	public int mIcon;
	public SocializeListeners.OnCustomPlatformClickListener mClickListener;

	public CustomPlatform(String name, int icon) {
		mName = name;
		mIcon = icon;
	}
}
