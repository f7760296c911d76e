// Stand-in for UMeng social share's UMediaObject (not on Maven Central).
package com.umeng.socialize.media;

public interface UMediaObject {
	byte[] toByte();
}
