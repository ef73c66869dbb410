// Plain stand-in for the iapppay billing SDK's order helper; the billing service is not rebuilt.
package com.iapppay.sdk.main;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Base64;

public class IAppPayOrderUtils {
	private String mAppid, mCporderid, mAppuserid, mWaresname, mCpprivateinfo, mNotifyurl;
	private int mWaresid;
	private float mPrice;

	public void setAppid(String appid) { mAppid = appid; }
	public void setWaresid(int waresid) { mWaresid = waresid; }
	public void setCporderid(String cporderid) { mCporderid = cporderid; }
	public void setAppuserid(String appuserid) { mAppuserid = appuserid; }
	public void setPrice(float price) { mPrice = price; }
	public void setWaresname(String waresname) { mWaresname = waresname; }
	public void setCpprivateinfo(String cpprivateinfo) { mCpprivateinfo = cpprivateinfo; }
	public void setNotifyurl(String notifyurl) { mNotifyurl = notifyurl; }

	/** The order as JSON; not signed, since the stand-in has no real private key. */
	public String getTransdata(String privateKey) {
		// The privateKey argument is never read here, so the returned string holds only the order
		// JSON; the billing SDK's own helper uses that key to add an RSA signature to the order
		// data.
		try {
			return new JSONObject().put("appid", mAppid).put("waresid", mWaresid).put("cporderid", mCporderid)
					.put("appuserid", mAppuserid).put("price", Float.valueOf(mPrice)).put("waresname", mWaresname)
					.put("cpprivateinfo", mCpprivateinfo).put("notifyurl", mNotifyurl).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Verifies "transdata=...&sign=...[&signtype=RSA]" with SHA1withRSA against the public key. */
	public static boolean checkPayResult(String signvalue, String publicKey) {
		int i = signvalue == null ? -1 : signvalue.indexOf("&sign=");
		if (i < 0 || !signvalue.startsWith("transdata=")) return false;
		String sign = signvalue.substring(i + 6);
		if (sign.indexOf('&') >= 0) sign = sign.substring(0, sign.indexOf('&'));
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			s.update(signvalue.substring(10, i).getBytes("UTF-8"));
			return s.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
