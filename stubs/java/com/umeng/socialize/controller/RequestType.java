// Stand-in for UMeng social share's RequestType (not on Maven Central).
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
