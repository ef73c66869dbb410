/*
 * Shows one past share entry. The title, goods name, user and text come from the launching Bundle.
 * The evaluate_id is sent to one of two RequestTask calls, chosen by the "key" extra. The response
 * listener then fills in the participant count, lucky number, announce time and a row of pictures
 * loaded with BitmapUtils.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareDetailsActivity extends BaseActivity {

	@ViewInject(R.id.tv_share_title)
	private TextView tv_share_title;
	@ViewInject(R.id.tv_share_data)
	private TextView tv_share_data;
	@ViewInject(R.id.tv_get_winUser)
	private TextView tv_get_winUser;
	@ViewInject(R.id.tv_share_speech)
	private TextView tv_share_speech;
	@ViewInject(R.id.tv_joinNum)
	private TextView tv_joinNum;
	@ViewInject(R.id.tv_luckNum)
	private TextView tv_luckNum;
	@ViewInject(R.id.tv_public_date)
	private TextView tv_public_date;
	@ViewInject(R.id.ll_pic)
	private LinearLayout ll_pic;
	@ViewInject(R.id.btn_goods_joinCarts)
	private Button btn_goods_joinCarts;
	@ViewInject(R.id.btn_goods_nowJoin)
	private Button btn_goods_nowJoin;
	
	private String title ;
	private String goodsName ;
	private String winUser ;
	private String content ;
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView("晒单详情", true);
		setContentView(R.layout.activity_share_details);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		// Fields are filled and the request sent only when the "flag" extra equals "往期晒单";
		// otherwise none of this runs.
		if(getTextFromBundle("flag").equals("往期晒单")){
			title = getTextFromBundle("title");
			goodsName = getTextFromBundle("goodsName");
			winUser = getTextFromBundle("winUser");
			content = getTextFromBundle("content");
			String evaluate_id = getTextFromBundle("evaluate_id");
			key = getTextFromBundle("key");
			
			// A title of "12" is shown as "第12期".
			tv_share_title.setText("第"+title+"期");
			tv_share_data.setText(goodsName);
			tv_get_winUser.setText("参与用户："+winUser);
			tv_share_speech.setText(content);

			// A key of "0" selects getZeroShareDetails and any other value uses getShareDetails;
			// the same listener handles both replies.
			if(key.equals("0")){
				RequestTask.getInstance().getZeroShareDetails(this, evaluate_id, new onRequestListener());
			}else{
				RequestTask.getInstance().getShareDetails(this, evaluate_id, new onRequestListener());
			}
		}
	}
	
	@OnClick({ R.id.btn_goods_joinCarts, R.id.btn_goods_nowJoin })
	private void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goods_joinCarts:
			break;
		case R.id.btn_goods_nowJoin:
			break;
		}
	}	
	
	private class onRequestListener extends OnRequestListenerAdapter<Object> {

		@Override
		public void onDone(XDroidRequest<?> request, String response,
				DataType dataType) {
			super.onDone(request, response, dataType);
			JsonData jsonData = JsonData.create(response);
			JsonData data = jsonData.optJson("info");
			// Nothing is shown when "info" is missing or empty.
			if(data != null && data.length() > 0){
				String buy_count = data.optString("buy_count");
				String lucky_num = data.optString("lucky_number");
				// lucky_number must be an integer string, because parseInt throws
				// NumberFormatException for anything else. The parsed value prints without leading
				// zeros, so "0012" shows as 12.
				int luckNum = Integer.parseInt(lucky_num);
				String time = data.optString("announceOn");
				List<String> mPicList = new ArrayList<String>();
				String pictures = data.optString("pictures");
				if(!pictures.equals("")){
					// The pipe is escaped because split takes a regex, so "a.jpg|b.jpg" gives two
					// entries. An empty string adds none.
					String[] pic = pictures.split("\\|");
					for(int j = 0; j < pic.length; j++){
						mPicList.add(pic[j]);
					}
				}
				// The literal text "null" is treated like an empty count, leaving just the label.
				if(!buy_count.equals("null") && buy_count.length() > 0){
					tv_joinNum.setText("本期参与："+ buy_count);
				}else{
					tv_joinNum.setText("本期参与：");
				}

				tv_luckNum.setText("幸运号："+ luckNum);
				tv_public_date.setText("揭晓时间："+ time);				
				for(int i = 0; i < mPicList.size(); i++){
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageView.setPadding(10, 10, 10, 10);
					BitmapUtils bitmapUtils = new BitmapUtils(context);
					// Each entry is appended to Url.IMAGE_PIC_ROOT, so "a.jpg" loads from that
					// root plus "a.jpg". Each picture goes into its own centred ImageView, added
					// to ll_pic in list order.
					bitmapUtils.display(imageView, Url.IMAGE_PIC_ROOT + mPicList.get(i));
					ll_pic.addView(imageView);
				}
			}
		}

		@Override
		public void onRequestPrepare() {
			super.onRequestPrepare();
		}

		@Override
		public void onRequestFailed(String error) {
			super.onRequestFailed(error);
			dismissProgressDialog();
		}

	}
}
