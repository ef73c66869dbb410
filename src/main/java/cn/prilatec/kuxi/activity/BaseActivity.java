/*
 * Base screen for the app: onCreate caches the context, reads the stored user id from shared
 * preferences and registers the activity with AppManager. Layout goes through setContentView,
 * which lazily builds a vertical root holding a hidden title bar above the inflated content.
 * Because of this, setTitleView may be called before or after the content and the bar still sits
 * on top. One progress dialog is tracked per screen. OrderRequestListener turns a successful order
 * reply into a jump to a payment screen carrying the order number and amount.
 */
package cn.prilatec.kuxi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.contants.SPConstants;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;
import com.xdroid.utils.AppManager;

/**
 * 所有界面的基类：标题栏、跳转、进度框
 */
public class BaseActivity extends Activity {

	protected Context context;
	/**
	 * Read once in onCreate, and an empty string when nothing is stored. A screen that needs the
	 * value after a later login must read the preference again.
	 */
	protected String userid;

	private LinearLayout mRoot;
	private TitleBar mTitleBar;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		userid = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
		AppManager.getInstance().addActivity(this);
	}

	/** 标题栏在上，布局在下 */
	private void ensureRoot() {
		// Every public entry point calls this first, so the root and title bar are built exactly
		// once, whichever is called first.
		if (mRoot != null) {
			return;
		}
		mRoot = new LinearLayout(this);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mTitleBar = new TitleBar(this);
		mTitleBar.setVisibility(View.GONE);
		// The bar takes a fixed 48dp, e.g. 96 px at density 2.0. It is added first, so content
		// always lands below it.
		mRoot.addView(mTitleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
		// super is called because this class overrides setContentView to route through here.
		super.setContentView(mRoot);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentViewRe(layoutResID);
	}

	public View setContentViewRe(int layoutResID) {
		ensureRoot();
		// Inflated with attachToRoot false so the view is not added twice; the params below then
		// replace its layout size.
		View content = getLayoutInflater().inflate(layoutResID, mRoot, false);
		// Height 0 with weight 1 makes the content fill whatever height the title bar leaves.
		mRoot.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		return content;
	}

	public void setTitleView(String title) {
		setTitleView(title, false);
	}

	public void setTitleView(String title, boolean showBack) {
		ensureRoot();
		mTitleBar.mTitle.setText(title);
		mTitleBar.mBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
		// The bar stays GONE until one of the setTitleView variants runs.
		mTitleBar.setVisibility(View.VISIBLE);
	}

	/** 自定义标题栏 */
	public void setTitleView(View customBar) {
		ensureRoot();
		mTitleBar.removeAllViews();
		mTitleBar.addView(customBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Switches the bar from the fixed 48dp to the custom view's own height.
		mTitleBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mTitleBar.setVisibility(View.VISIBLE);
	}

	public TitleBar getTitleBar() {
		ensureRoot();
		return mTitleBar;
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public String getTextFromBundle(String key) {
		Bundle b = getIntent().getExtras();
		// Null when the activity was started without extras or the key is absent.
		return b == null ? null : b.getString(key);
	}

	public double getDoubleFromBundle(String key) {
		Bundle b = getIntent().getExtras();
		// Returns 0 when there are no extras; Bundle.getDouble also returns 0 for a missing key.
		return b == null ? 0 : b.getDouble(key);
	}

	public void showProgressDialog(String msg) {
		// Dismissing first keeps at most one dialog alive, so repeated calls replace the message
		// instead of stacking dialogs.
		dismissProgressDialog();
		// 选项卡中的界面需借用父界面的窗口
		mProgressDialog = new ProgressDialog(getParent() != null ? getParent() : this);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared in every case, so calling this with no dialog showing does nothing.
		mProgressDialog = null;
	}

	/** 底部弹出框：从底部滑入，滑出后隐藏 */
	public void performDialogAnimation(final RelativeLayout root, LinearLayout content, boolean show) {
		int r = Animation.RELATIVE_TO_SELF;
		// Offsets are fractions of the content's own height. Showing slides from one full height
		// below (1) up to its place (0); hiding does the reverse.
		TranslateAnimation anim = new TranslateAnimation(r, 0, r, 0, r, show ? 1 : 0, r, show ? 0 : 1);
		anim.setDuration(300);
		if (show) {
			root.setVisibility(View.VISIBLE);
		} else {
			// The root is hidden only after the 300 ms slide ends, so the content stays visible
			// while it moves out.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					root.setVisibility(View.GONE);
				}
			}, 300);
		}
		content.startAnimation(anim);
	}

	private int dp(int v) {
		// Truncates toward zero, e.g. 48 at density 1.5 gives 72.
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	/** 标题栏：返回、标题、右侧区域 */
	public static class TitleBar extends RelativeLayout {
		TextView mBack, mTitle;
		private LinearLayout mRight;

		/**
		 * The back label finishes the given activity. The right-hand container starts empty and
		 * receives views through addRightView.
		 */
		TitleBar(final Activity a) {
			super(a);
			setBackgroundColor(Color.WHITE);
			mBack = new TextView(a);
			mBack.setText("返回");
			mBack.setGravity(Gravity.CENTER);
			mBack.setPadding(30, 0, 30, 0);
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.finish();
				}
			});
			addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			mTitle = new TextView(a);
			mTitle.setTextColor(Color.BLACK);
			mTitle.setTextSize(18);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_IN_PARENT);
			addView(mTitle, lp);
			mRight = new LinearLayout(a);
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
			addView(mRight, lp);
		}

		public void addRightView(View v) {
			mRight.addView(v);
		}
	}

	/** 下单的回复：成功时带着订单号和金额去收银台，否则提示原因 */
	protected class OrderRequestListener extends OnRequestListenerAdapter<Object> {
		/**
		 * Screen opened on success; it receives order_no and amount as string extras.
		 */
		private final Class<?> payActivity;

		public OrderRequestListener(Class<?> payActivity) {
			this.payActivity = payActivity;
		}

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			// Only code "0" counts as success; any other code shows the server message instead.
			if (jsonData.optString("code").equals("0")) {
				Bundle bundle = new Bundle();
				bundle.putString("order_no", jsonData.optString("order_no"));
				bundle.putString("amount", jsonData.optString("amount"));
				openActivity(payActivity, bundle);
			} else {
				ToastUtils.show(context, jsonData.optString("message"));
			}
		}
	}
}
