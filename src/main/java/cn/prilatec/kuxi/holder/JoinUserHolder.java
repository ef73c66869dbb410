/*
 * Binds one participant to a list row. createView inflates the row and caches its widgets, and
 * showData fills the avatar, the name with IP, the phone, the join count and the last join time. A
 * row click checks the stored login flag at click time and either opens HisCenterActivity for that
 * user or shows a toast.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.HisCenterActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.JoinUserEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.holder.ViewHolderBase;

public class JoinUserHolder extends ViewHolderBase<JoinUserEntity> {

	
	private TextView name;
	private TextView phone;
	private TextView joinNum;
	private TextView lastTime;
	private ImageView userPic;//参与用户头像
	/**
	 * Taken from the inflater and reused by the click handler for preferences, intents and toasts.
	 */
	private Context context;
	private LinearLayout llRoot;
	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context=layoutInflater.getContext();
		View view=layoutInflater.inflate(R.layout.item_join_user, null);
		userPic=(ImageView) view.findViewById(R.id.imag_userPic);
		name=(TextView) view.findViewById(R.id.tv_joinUserName);
		phone=(TextView) view.findViewById(R.id.tv_joinUserPhone);
		joinNum=(TextView) view.findViewById(R.id.tv__joinNum);
		lastTime=(TextView) view.findViewById(R.id.tv_last_joinTime);
		llRoot=(LinearLayout) view.findViewById(R.id.ll_root);
		return view;
	}

	@Override
	public void showData(int position, final JoinUserEntity itemData) {
		// Avatars load from Url.IMAGR_ROOT, not the pictures base the record holders use. A null
		// or empty path falls back to the default avatar.
		if (itemData.getUrl()!=null&&itemData.getUrl().length()>0) {
	
			ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGR_ROOT+itemData.getUrl(),userPic, 0);
		}
		else {
			userPic.setImageResource(R.drawable.user_pic_def);//默认头像

		}
		// Nickname and IP share one label. A null value is concatenated as the text "null".
		name.setText("昵称:"+itemData.getName()+"   "+"("+itemData.getIP()+")");
		
		// Only an 11-character phone is written. For any other value the text is cleared, so a
		// reused row does not keep its previous phone.
		if (itemData.getPhone()!=null&&itemData.getPhone().length()==11) {
			phone.setText("参与用户:"+itemData.getPhone());
		} else {
			phone.setText("");
		}
		
		joinNum.setText("参与次数:"+itemData.getJoinNum());
		lastTime.setText("参与时间:"+itemData.getLastTime());
		llRoot.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//登录后查看该用户主页
			     boolean has_login = PreferenceHelper.readBoolean(context,SPConstants.SHARED_PREFERENCE_NAME,SPConstants.HAS_LOGGED, false);
                 if (has_login==true) {
					
				
			    Intent intent=new Intent();
			    Bundle bundle=new Bundle();
			    // The user id goes under the key "win_id", the same key the revealed draw rows
			    // pass to JoinDetailActivity.
			    bundle.putString("win_id",itemData.getUser_id());//传递用户id
			    intent.putExtras(bundle);
			    intent.setClass(context, HisCenterActivity.class);
				context.startActivity(intent);
                 }
                 else {
					Toast.makeText(context,"登陆后可查看!",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
