// Plain stand-in for the iapppay billing SDK; the billing service is not rebuilt, so no payment is ever made.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
	private static String sPaidSign;

	public static void init(Activity activity, int orientation, String appId) {
	}

	/** Test hook: the next startPay answers paid (code 0) with this sign. */
	public static void answerPaidForTest(String sign) {
		sPaidSign = sign;
	}

	/**
	 * No payment screen opens, unlike the billing SDK; the callback is posted to the main thread
	 * with code 0 only after answerPaidForTest, otherwise with code 4.
	 */
	public static void startPay(Activity activity, String transdata, final IPayResultCallback callback, int payMethod) {
		final String sign = sPaidSign;
		sPaidSign = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sign != null) callback.onPayResult(0, sign, "支付成功");
				else callback.onPayResult(4, null, "支付未完成");
			}
		});
	}
}
