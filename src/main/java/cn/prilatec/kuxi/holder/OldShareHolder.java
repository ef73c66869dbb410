/*
 * Binds a shared-order row with issue, goods name, winner phone, comment and time, and fills a
 * picture strip with one image view per URL. Row clicks pass the row's position and item to a
 * single static listener shared by all instances, if one has been set.
 */
package cn.prilatec.kuxi.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.OldShareEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;

import com.xdroid.functions.holder.ViewHolderBase;

import java.util.List;

public class OldShareHolder extends ViewHolderBase<OldShareEntity> {

	private TextView title;
	private TextView goodsName;
	private TextView phone;
	private TextView evaluate;
	private TextView time;
	private LinearLayout llRoot;
	private Context context;
	private LinearLayout llPic;
	public static OnListItemSelectListener<OldShareEntity> onlistItemSelect; 
	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		View view = layoutInflater.inflate(R.layout.item_old_share_order, null);
		title = (TextView) view.findViewById(R.id.tv_old_title);
		goodsName = (TextView) view.findViewById(R.id.tv_title_data);
		evaluate = (TextView) view.findViewById(R.id.tv_oldGetWin);
		time = (TextView) view.findViewById(R.id.tv_title_time);
		phone = (TextView) view.findViewById(R.id.tv_oldShare_getWin);
		llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
		llPic = (LinearLayout) view.findViewById(R.id.ll_pic);

		return view;
	}

	@Override
	public void showData(final int position, final OldShareEntity itemData) {
		// The strip is emptied first because the holder is reused; without this, every rebind
		// would append another set of images.
		llPic.removeAllViews();
		title.setText("第" + itemData.getTitle() + "期");
		goodsName.setText(itemData.getGoods_name());
		phone.setText("获奖用户："+itemData.getPhone());
		evaluate.setText("晒单感言：" + itemData.getEvaluate());
		time.setText(itemData.getTime());
		llRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					// 点击晒单进入详情
				if(onlistItemSelect != null){
					onlistItemSelect.onlistItemSelect(position, itemData);
				}
			}
		});
		// 添加图片URL

		List<String> imageUrl = itemData.getImageURLEntities();
		// A null or empty list adds nothing; visibility is set only when there are images.
		if (imageUrl != null && imageUrl.size() > 0) {
			llPic.setVisibility(View.VISIBLE);
			for (int i = 0; i < imageUrl.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.ic_launcher);
				// Each image gets its own LinearLayout wrapper, so three URLs add three wrappers
				// to the strip.
				LinearLayout ll = new LinearLayout(context);
				// Size and margins are raw pixels and are not scaled by screen density.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						150, 150);
				params.setMargins(10, 10, 10, 10);
				imageView.setLayoutParams(params);
				// Picture URLs here are built on IMAGE_PIC_ROOT, while the goods images in the
				// other holders use IMAGE_PICTURES.
				ImageDisplayer.getInstance().dispalyImageWithRadius(Url.IMAGE_PIC_ROOT
						+ imageUrl.get(i), imageView, 0);
				ll.addView(imageView);
				llPic.addView(ll);

			}
		}

	}
	
	public static void setOnListItemSelectListener(
			OnListItemSelectListener<OldShareEntity> onListItemSelectListener) {
		onlistItemSelect = onListItemSelectListener;
	}
}
