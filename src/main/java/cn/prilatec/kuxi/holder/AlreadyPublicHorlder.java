/*
 * Fills one published-item row from an AlreadyPublicEntity: createView inflates the layout and
 * caches its child views, and showData, which needs createView to have run first, writes the
 * entity into them. Comparing getOldtime with getNowtime picks a pending or a revealed state, each
 * with its own click handler on the root layout. Revealed rows forward clicks to one static
 * listener shared by every instance.
 */
package cn.prilatec.kuxi.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.AlreadyPublicEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;

import com.xdroid.functions.holder.ViewHolderBase;

public class AlreadyPublicHorlder extends ViewHolderBase<AlreadyPublicEntity> {
	private TextView title;//期号
	private TextView goodsName;//商品名
	private TextView noWin;//暂无中奖
	private	TextView winPhone;//中奖用户
	private TextView time;//揭晓时间
	private ImageView goodsPic;//商品图片
	private LinearLayout llRoot;
	
	private Context context;
	private TextView tv_join_time;//参与次数
	private TextView tv_luckynum;//幸运号


	@SuppressLint("InflateParams")
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context=layoutInflater.getContext();
		// With no parent, the layout root's own layout params are dropped, hence the InflateParams
		// suppression.
		View view = layoutInflater.inflate(R.layout.item_join_already, null);
		title=(TextView)view.findViewById(R.id.tv_title);
		goodsName=(TextView)view.findViewById(R.id.tv_goodsName);
		noWin=(TextView)view.findViewById(R.id.tv_noWin);
		winPhone=(TextView)view.findViewById(R.id.tv_winPhone);
		time=(TextView)view.findViewById(R.id.tv_time);
		goodsPic=(ImageView)view.findViewById(R.id.imag_goodsPic);
		llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
		tv_join_time = (TextView) view.findViewById(R.id.tv_join_time);
		
		
		return view;
	}

	@Override
	public void showData(final int position, final AlreadyPublicEntity itemData) {
		
			//商品图片
			if (itemData.getUrl() != null && itemData.getUrl().length()>0) {
				// A null or empty path shows the launcher icon; otherwise the path is appended to
				// the image base URL.
				ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PICTURES+itemData.getUrl(),goodsPic, 0);
			}else {
				goodsPic.setImageResource(R.drawable.ic_launcher);
			}
			// An oldtime of 1000 and a nowtime of 900 give 100, so the row stays pending; 0 or
			// less takes the revealed branch.
			int detime=itemData.getOldtime()-itemData.getNowtime();
			if(detime>0){//还没揭晓
				tv_join_time.setVisibility(View.GONE);
				noWin.setVisibility(View.GONE);
				title.setText("第"+itemData.getTitle()+"期");
				goodsName.setText(itemData.getName());
				winPhone.setText("敬请期待...");
				time.setText("揭晓时间：等待中...");
				//条目点击事件
				llRoot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Toast.makeText(context, "即将揭晓，敬请期待！", Toast.LENGTH_SHORT).show();
						
					}
				});
			}else{
				// Shown again because the pending branch hides it, and the same view may have been
				// bound in that state.
				tv_join_time.setVisibility(View.VISIBLE);
				//期号
				title.setText("第"+itemData.getTitle()+"期");
				//商品名
				goodsName.setText(itemData.getName());
				//参与次数
				tv_join_time.setText("参与次数:"+itemData.getJointime()+"次");
				//暂无中奖用户和中奖用户
				if(itemData.getUserId().equals(itemData.getWinner_id())){
					noWin.setVisibility(View.GONE);
					// Throws NumberFormatException if the lucky number is null or not a decimal
					// integer; after parsing, "007" prints as 7.
					int luckNum=Integer.parseInt(itemData.getLucky_num());
					winPhone.setText("中奖用户:"+itemData.getWinner_phone()+"(幸运号"+luckNum+")");
				}else{
					noWin.setVisibility(View.GONE);
					int luckNum=Integer.parseInt(itemData.getLucky_num());
					winPhone.setText("中奖用户:"+itemData.getWinner_phone()+"(幸运号"+luckNum+")");
				}
				//条目点击事件
				llRoot.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is read at click time, so one registered after binding
						// still gets clicks; with none set, the click does nothing.
						if (onlistItemSelect != null) {
							onlistItemSelect.onlistItemSelect(position, itemData);
						}
						
					}
				});
				//显示揭晓时间
				time.setText("揭晓时间:"+itemData.getTime());
			}
		
	}
	
	
	/**
	 * One listener is shared by every row of this holder; the setter replaces it, and null
	 * disables row clicks.
	 */
	private static OnListItemSelectListener<AlreadyPublicEntity> onlistItemSelect;

	public static void setOnListItemSelectListener(OnListItemSelectListener<AlreadyPublicEntity> onListItemSelectListener) {
		onlistItemSelect = onListItemSelectListener;
	}

}
