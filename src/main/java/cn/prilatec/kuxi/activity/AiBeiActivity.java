/*
 * Checkout screen that takes the order number and amount from the launching bundle and displays
 * them. Tapping either payment row builds a signed transdata with IAppPayOrderUtils and hands it
 * to IAppPay.startPay. The SDK reports back through mIPayResultCallback. On code 0, the callback
 * verifies the signature before opening PayFinishActivity and requesting a cart count update.
 */
package cn.prilatec.kuxi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.event.EventFactory;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

public class AiBeiActivity extends BaseActivity{
	private TextView mGoodName;
	private TextView mGoodsPrice;
	private TextView mPlayAble;
	private ProgressDialog progressDialog;
	private String appuserid ="";//应用该用户的id
	/**
	 * Never reassigned, so an empty string is always sent.
	 */
	private String cpprivateinfo ="";//应用透传参数
	private String cporderid="";//应用订单号
	private String appId = "YOUR_IAPPPAY_APP_ID";//应⽤用第三⽅方⽤用户号,从合作商服务平台可以获取
	private String price="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("爱贝收银台", true);
		setContentView(R.layout.activity_aibei);
		appuserid = appId;
		cporderid = getTextFromBundle("order_no");//应用订单号
		// Kept as text and parsed only when a row is tapped. A non-numeric amount throws
		// NumberFormatException at that moment.
		price =  getTextFromBundle("amount");
	
		mGoodName = (TextView) findViewById(R.id.tv_goods_name);//商品名称
		mGoodsPrice = (TextView)findViewById(R.id.tv_goods_price);//商品价格
		mPlayAble = (TextView)findViewById(R.id.tv_amount_payable);//商品应付
		mGoodName.setText("酷喜商品");
		mGoodsPrice.setText(price+"元");
		mPlayAble.setText(price);
		findViewById(R.id.llayout_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// waresid is always 1. The two rows differ only in the method code they pass to
				// startPay.
				startPay(AiBeiActivity.this, getTransdata(appuserid,cpprivateinfo,1,Float.parseFloat(price),cporderid), 401);
			}
		});
		findViewById(R.id.llayout_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPay(AiBeiActivity.this, getTransdata(appuserid,cpprivateinfo,1,Float.parseFloat(price),cporderid), 403);
			}
		});
	}
	
	/**
	 * Fills the order fields and then has getTransdata sign them with the key argument. Both appid
	 * and appuserid receive the appuserid parameter.
	 */
	private String getTransdata(String appuserid, String cpprivateinfo, int waresid, float price , String cporderid) {
		//组装transdata
				IAppPayOrderUtils iapppayOrderUtils = new IAppPayOrderUtils();
				iapppayOrderUtils.setAppid(appuserid);
				iapppayOrderUtils.setWaresid(waresid);
				iapppayOrderUtils.setCporderid(cporderid);
				iapppayOrderUtils.setAppuserid(appuserid);
				iapppayOrderUtils.setPrice(price);
				iapppayOrderUtils.setWaresname("酷喜商品");
				iapppayOrderUtils.setCpprivateinfo(cpprivateinfo);
				iapppayOrderUtils.setNotifyurl(Url.PAYRESULT);//支付回调地址
				String transdata = iapppayOrderUtils.getTransdata("YOUR_IAPPPAY_PRIVATE_KEY");
				return transdata;
	}
	
	IPayResultCallback mIPayResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue,
				String resultInfo) {
			// Only code 0 counts as payment done. Any other code shows resultInfo, or fallback
			// text when it is empty.
			switch (resultCode) {
			case 0:
				// The success path runs only after checkPayResult verifies signvalue against the
				// embedded public key. A failed check shows a warning and opens nothing.
				if (IAppPayOrderUtils.checkPayResult(signvalue, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCUFcKCut2qnU59DfX7VjpskBPHRXl+/2tOevPKEwu2QBlIKXbCT1L06wBHs18uno26LQqBRbdLb6FEgtSkNu62yBZoV8XJ/MHutDVlsbSf+HAwMnP2l2c8KcLjfNbIeCjbc1gkQdCJqzCm7qKMx6EeO5gQV+HFLSeRrcvNS8cvlwIDAQAB")) {
					Toast.makeText(AiBeiActivity.this, "支付成功", Toast.LENGTH_LONG)
							.show();
					 Bundle bundle = new Bundle();
					 bundle.putString("order_no", cporderid);
					 // The same order number goes on to the finish screen.
					 openActivity(PayFinishActivity.class,bundle);
					 // 更新购物车商品数量
					 EventFactory.sendUpdateCartCount(0);
				} else {
					Toast.makeText(AiBeiActivity.this, "支付成功但验证签失败",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				Toast.makeText(AiBeiActivity.this, TextUtils.isEmpty(resultInfo)?"unkown error":resultInfo, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Always passes this instance's mIPayResultCallback, so results return to the handler above.
	 */
	public void startPay(Activity activity, String param, int payMethod) {
		IAppPay.startPay(activity, param, mIPayResultCallback, payMethod);
	}

}
