// Plain stand-in for the iapppay billing SDK's callback; the billing service is not rebuilt.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
	void onPayResult(int resultCode, String signvalue, String resultInfo);
}
