// Stand-in for UMeng social share's SHARE_MEDIA (not on Maven Central): only the
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE, DOUBAN
}
