/*
 * Displays a goods item's picture-and-text detail as a web page for the gp_id in the launching
 * bundle. initView reads the passed fields, then builds the page address by appending gp_id as a
 * query parameter. It loads that page in single-column layout with the built-in zoom controls
 * turned off.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 图文详情
 * 
 */
public class ZeroImagTextDetailsActivity extends BaseActivity {
	private String gp_id;
	@ViewInject(R.id.webView1)
	private WebView webView1;

	private String title;
	private String goodsName;
	private String allNeed;
	private String joinCount;
	private double progress;
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("图文详情", true);
		setContentView(R.layout.activity_image_text_details);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		gp_id = getTextFromBundle("gp_id");
		title = getTextFromBundle("title");
		goodsName = getTextFromBundle("goodsName");
		allNeed = getTextFromBundle("allNeed");
		joinCount = getTextFromBundle("joinCount");
		// Read as a double because ZeroGoodsDetailActivity stores "progress" with putDouble.
		progress = getDoubleFromBundle("progress");
		description = getTextFromBundle("description");
		// For gp_id "12" the page address is Url.ZEROIMAGETEXT followed by "?gp_id=12".
		String url = Url.ZEROIMAGETEXT + "?gp_id=" + gp_id;

		WebSettings webSettings = webView1.getSettings();
		// 单列布局显示
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 隐藏原生的缩放控件
		webSettings.setBuiltInZoomControls(false);

		// Loading happens after the settings are applied, so the page opens with them in effect.
		webView1.loadUrl(url);

	}

}
