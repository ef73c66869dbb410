// Plain stand-in for ShareSDK; the share service is not rebuilt (sharing goes through Android's share sheet).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
