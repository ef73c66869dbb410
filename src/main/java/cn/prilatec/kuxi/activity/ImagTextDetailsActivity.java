/*
 * Shows an item's picture-and-text page: onCreate inflates the layout, binds webView1 through
 * ViewUtils, then initView reads the launch bundle's values and loads a server page chosen by
 * gp_id into the WebView.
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
 * 图文详情Activity
 */
public class ImagTextDetailsActivity extends BaseActivity {
	private String goodsName;
	private String title;
	private String gp_id;
	private String allNeed;
	private String joinCount;
	private double progress;
	private String description;
	@ViewInject(R.id.webView1)
	private WebView webView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("图文详情", true);
		setContentView(R.layout.activity_image_text_details);
		// Must follow setContentView so the annotated webView1 is found in the inflated layout;
		// initView depends on it being bound.
		ViewUtils.inject(this);
		initView();
	}

	/**
	 * Purpose : Init all info
	 */
	private void initView() {
		gp_id = getTextFromBundle("gp_id");
		title = getTextFromBundle("title");
		goodsName = getTextFromBundle("goodsName");
		allNeed = getTextFromBundle("allNeed");
		joinCount = getTextFromBundle("joinCount");
		progress = getDoubleFromBundle("progress");
		description = getTextFromBundle("description");

		// The page is picked only by gp_id, e.g. gp_id "12" gives Url.IMAGETEXT + "?gp_id=12".
		String url = Url.IMAGETEXT + "?gp_id=" + gp_id;
		WebSettings webSettings = webView1.getSettings();
		// SINGLE_COLUMN lays the page out to the view width, and zoom controls stay off.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setBuiltInZoomControls(false);
		webView1.loadUrl(url);
	}

}
