/*
 * Searches goods by keyword and lists the results. Pressing the keyboard's search action hides the
 * keyboard, URL-encodes the trimmed text and sends it through RequestTask. The response listener
 * parses the "goods" array into GoodsEnity rows held in a ListViewDataAdapter that draws rows with
 * SearchHolder. Tapping a row opens GoodsDetailActivity with that row's gp_id.
 */
package cn.prilatec.kuxi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.GoodsEnity;
import cn.prilatec.kuxi.holder.SearchHolder;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.net.URLEncoder;

public class SearchActivity extends Activity{

	@ViewInject(R.id.editext_keywords)
	private EditText editext_keywords;
	@ViewInject(R.id.imag)
	private ImageView imag;
	@ViewInject(R.id.list_search)
	private ListView list_search;
	private ListViewDataAdapter<GoodsEnity> goodsAdapter;
	private String key =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Injection has to run before initView, because the ViewInject fields are only filled
		// here.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		goodsAdapter = new ListViewDataAdapter<GoodsEnity>();
		goodsAdapter.setViewHolderClass(this, SearchHolder.class);
		list_search.setAdapter(goodsAdapter);

		// The select listener is set through a static method on SearchHolder, not on the adapter
		// instance. It forwards the tapped item's gp_id as the "gp_id" extra.
		SearchHolder.setOnListItemSelectListener(new OnListItemSelectListener<GoodsEnity>() {

			@Override
			public void onlistItemSelect(int position, GoodsEnity itemData) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("gp_id", itemData.getGp_id());
					intent.putExtras(bundle);
					intent.setClass(SearchActivity.this, GoodsDetailActivity.class);
					startActivity(intent);
			}
		});

		editext_keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 监听软键盘的搜索键
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) editext_keywords.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					String conten = editext_keywords.getText().toString().trim();
					// The one-argument URLEncoder.encode uses the platform default charset, so a
					// term such as 手机 is sent percent-encoded. An empty field is still sent, as an
					// empty keyword.
					RequestTask.getInstance().getMainSerach(SearchActivity.this, URLEncoder.encode(conten), new onRequestListener());
					return true;
				}
				// Actions other than search are not consumed, so the editor keeps its default
				// behaviour for them.
				return false;
			}
		});
	}

	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
			super.onDone(request, response, dataType);
			// The adapter is emptied before parsing, so each search replaces the previous results.
			// A missing or empty "goods" array leaves the list empty.
			goodsAdapter.removeAll();
			JsonData data = JsonData.create(response).optJson("goods");
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					JsonData itemData = data.optJson(i);
					String buy_count = itemData.optString("buy_count");
					String gp_id = itemData.optString("gp_id");
					String phase = itemData.optString("phase");
					String name = itemData.optString("name");
					String goods_id = itemData.optString("goods_id");
					// JSON "price" feeds the constructor's third argument and "pic" its fifth, in
					// the order phase, name, price, buy_count, pic, goods_id, gp_id.
					String allNeed = itemData.optString("price");
					String url = itemData.optString("pic");
					GoodsEnity  goodsEnity = new GoodsEnity(phase, name, allNeed, buy_count, url, goods_id,gp_id);
					goodsAdapter.append(goodsEnity);
				}
			}
		}
	}
}
