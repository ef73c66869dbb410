/*
 * Shows the user's profile header and a list of past recharges. Name, phone and avatar path come
 * from the launch bundle in initView. The balance and the record list come from the server:
 * getRechargeList posts the stored user id, OnRequestListener parses the reply into mRecharList,
 * and RechargeAdapter draws that list. getRechargeList runs from both onStart and onResume, so
 * each return to the screen sends the request twice. Every reply clears and rebuilds the list, so
 * the reply that arrives last is what shows.
 */
package cn.prilatec.kuxi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.RecharEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.request.RequestTask;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.request.JsonData;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeRecordActivity extends BaseActivity{
		@ViewInject(R.id.tv_my_user_phone_num)
		private TextView tv_my_user_phone_num;		
		@ViewInject(R.id.bt_recharge)
		private Button bt_recharge;
		@ViewInject(R.id.imag_user_pic)
		private ImageView imag_user_pic;
		@ViewInject(R.id.tv_my_user_name)
		private TextView tv_my_user_name;
		@ViewInject(R.id.tv_kubi_money)
		private TextView tv_kubi_money;
		@ViewInject(R.id.listView_recharg_record)
		private ListView listView_recharg_record;
		
		private JsonData data;
		private String kubi_server;
		/**
		 * Profile values copied from the launch bundle; they are passed on unchanged to
		 * RechargeActivity when the recharge button is pressed.
		 */
		String pic,name,kubi,phone;
		Boolean hasLog;

		/**
		 * Shared between the reply handler, which refills it, and RechargeAdapter, which reads it
		 * by position.
		 */
		private List<RecharEntity> mRecharList=new ArrayList<RecharEntity>();;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitleView("充值记录", true);
			setContentView(R.layout.activity_recharge_record);
			ViewUtils.inject(this);
			initView();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			getRechargeList();
		}

		private void getRechargeList() {
			// Nothing is requested unless the logged-in flag is stored as true; with the default
			// false the list stays empty and the balance text keeps its layout value.
			hasLog = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.HAS_LOGGED, false);
			if(hasLog){
				userid = PreferenceHelper.readString(context, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USERID, "");
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("user_id",userid);
				RequestTask.getInstance().doRechargeRecord(this, map, new OnRequestListener());
		}
	}

		private void initView() {
			
			pic=getTextFromBundle("pic");
			name=getTextFromBundle("name");
			kubi=getTextFromBundle("kubi");
			phone=getTextFromBundle("phone");
			
			// A null or empty avatar path falls back to the bundled default picture; otherwise the
			// path is appended to the image root URL.
			if(pic!=null&&pic.length()>0){
				ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT+pic, imag_user_pic,0);			
			}else{
				imag_user_pic.setImageResource(R.drawable.user_pic_def);
			}
			tv_my_user_name.setText("昵称："+name);
			tv_my_user_phone_num.setText("手机号："+phone);
		}
		@OnClick(R.id.bt_recharge)
		private void OnClick(View v){
			switch (v.getId()) {
			case R.id.bt_recharge:
				Bundle bundle=new Bundle();
				bundle.putString("name", name);
				bundle.putString("pic", pic);
				bundle.putString("kubi", kubi);
				bundle.putString("phone", phone);
				openActivity(RechargeActivity.class, bundle);
				break;
			default:
				break;
		}
		}
		
		@Override
		protected void onStart() {

			getRechargeList();

			super.onStart();
		}
		
		private class OnRequestListener extends OnRequestListenerAdapter<Object> {

			@Override
			public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
				super.onDone(request, response, dataType);
				// Cleared first so a repeated reply replaces the previous records instead of
				// adding to them.
				mRecharList.clear();
					
				JsonData jsonData = JsonData.create(response);
				data= jsonData.optJson("recharge_record");
				kubi_server=jsonData.optString("credit");

				// A missing or empty "recharge_record" array leaves the list empty, yet the
				// adapter and the balance are still set below.
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JsonData itemData = data.optJson(i);

						String amount = itemData.optString("amount");
						String tranferOn = itemData.optString("transferOn");
						RecharEntity re= new RecharEntity(amount,tranferOn);
						mRecharList.add(re);}
					}
				// A new adapter for each reply makes the ListView redraw from the rebuilt list.
				listView_recharg_record.setAdapter(new RechargeAdapter());
				// The balance shown comes from the server's "credit" field, not from the kubi
				// value in the bundle.
				tv_kubi_money.setText("酷币："+kubi_server);
			}

		}
		public class RechargeAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				return mRecharList.size();
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				 ViewHolder holder; 
				// A recycled row already carries its ViewHolder as its tag, so the two TextViews
				// need not be looked up again.
				if (convertView != null) {
					 view=convertView;
					holder=(ViewHolder) view.getTag();
				}else {

					view = View.inflate(RechargeRecordActivity.this, R.layout.item_recharge_record, null); 
					holder=new ViewHolder();
					holder.tv_amount=(TextView) view.findViewById(R.id.tv_amount);
					holder.tv_transferOn=(TextView) view.findViewById(R.id.tv_transferon);

					view.setTag(holder);//存入viewholder

				}
					holder.tv_amount.setText("充值金额："+mRecharList.get(position).getAmount());
					holder.tv_transferOn.setText(mRecharList.get(position).getTranferOn());
					Log.e("amount===", mRecharList.get(position).getAmount());
					Log.e("time===", mRecharList.get(position).getTranferOn());
				return view;
			}


		}

		static class ViewHolder{
			TextView tv_amount;
			TextView tv_transferOn;

		}

}
