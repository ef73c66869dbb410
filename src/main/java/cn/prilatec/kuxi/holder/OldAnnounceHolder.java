/*
 * Binds a past-issue row that shows placeholders while the issue is still pending and the winner's
 * details once it is announced. A click on a pending row only shows a toast. A click on an
 * announced row opens HisCenterActivity with the winner's user id if the login flag was set when
 * the row was bound, and otherwise shows a login toast.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.activity.HisCenterActivity;
import cn.prilatec.kuxi.contants.SPConstants;
import cn.prilatec.kuxi.entity.OldAnnounceEntity;

import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.functions.holder.ViewHolderBase;

public class OldAnnounceHolder extends ViewHolderBase<OldAnnounceEntity> {

	private TextView title;// 第几期
	private TextView time;// 揭晓时间
	private TextView luckUser;// 中奖用户
	private TextView join_num;// 参与次数
	private TextView luckyNum;// 幸运号码

	private LinearLayout llRoot;
    private Context context;
    
    private AdapterView.OnItemClickListener mOnItemClickListener;
    public interface onItemClickListener{
        void onItemClick(View view, int position);
    }
	
	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_old_announced, null);
		title = (TextView)view.findViewById(R.id.tv_title_old);
		time = (TextView)view.findViewById(R.id.tv_public_date);
		luckUser = (TextView)view.findViewById(R.id.tv_luck_user);
		join_num = (TextView)view.findViewById(R.id.tv_join_num);
		luckyNum = (TextView)view.findViewById(R.id.tv_luck_num);
		llRoot = (LinearLayout)view.findViewById(R.id.ll_old);
		return view;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public void showData(int position, final OldAnnounceEntity itemData) {
		// A null item returns without touching the views, so a reused row keeps whatever the
		// previous bind wrote.
		if(itemData!= null ){
		int detime = itemData.getOldtime()-itemData.getNowtime();
		
			// A positive oldtime minus nowtime marks a pending issue, for example 300 - 290 = 10;
			// zero or a negative value shows the stored result.
			if(detime>0){
				title.setText("第"+itemData.getTitle()+"期");
				time.setText("揭晓时间：等待中...");
				luckUser.setText("幸运用户：敬请期待");
				join_num.setText("本期参与：数据计算中...");
				luckyNum.setText("幸运号码：数据计算中...");
				// A new listener is set in both branches, so a reused row never keeps the other
				// state's click action.
				llRoot.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "即将揭晓，敬请期待！", Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				title.setText("第"+itemData.getTitle()+"期");
				time.setText("揭晓时间："+itemData.getTime());
				luckUser.setText("幸运用户："+itemData.getName()+"  ("
			+itemData.getPhone()+")");
				join_num.setText("本期参与："+itemData.getBuy_count());
				// Parsing to int drops leading zeros, so "0007" is shown as 7; a non-numeric value
				// throws NumberFormatException.
				int luckNum = Integer.parseInt(itemData.getLucky_num());
				luckyNum.setText("幸运号码："+luckNum);
				// Read once per bind and captured by the listener, so a login after this row was
				// bound takes effect only when the row is bound again.
				final boolean has_login = PreferenceHelper.readBoolean(context, SPConstants.SHARED_PREFERENCE_NAME,
						SPConstants.HAS_LOGGED, false);
				llRoot.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(has_login){
						Intent intent = new Intent();
						Bundle bundle_next =new Bundle();
						// The winner's user id goes to HisCenterActivity as the "win_id" extra.
						bundle_next.putString("win_id", itemData.getUser_id());
						intent.putExtras(bundle_next);
						intent.setClass(context, HisCenterActivity.class);
						context.startActivity(intent);
						}else{
							Toast.makeText(context, "登陆后可查看!", Toast.LENGTH_SHORT).show();		
						}
					}
				});
			
				
			}
		}
		
	}

}
