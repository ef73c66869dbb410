/*
 * Binds ExpressEntity rows to a ListView. Each row shows the phase in red as 第…期, the name, an
 * image loaded from Url.IMAGE_PICTURES plus the entity's pic, and a shipping status and time
 * chosen by the entity's status. Inflated views carry a ViewHolder tag so recycled rows skip the
 * view lookups.
 */
package cn.prilatec.kuxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.ExpressEntity;
import cn.prilatec.kuxi.image.ImageDisplayer;

import java.util.List;

public class ExpressAdapter extends BaseAdapter {
	public List<ExpressEntity> mCellDataList;
	public Context mContext;

	/**
	 * Keeps the caller's list itself rather than a copy; getCount and getView read it directly.
	 */
	public ExpressAdapter(List<ExpressEntity> celldatalist, Context context) {
		this.mCellDataList = celldatalist;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mCellDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCellDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A recycled view already has its holder in the tag, set by the inflate branch below.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {

			view = View.inflate(mContext, R.layout.item_express, null);
			holder = new ViewHolder();
			holder.tv_phase = (TextView) view.findViewById(R.id.tv_phase);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			view.setTag(holder);
		}

		holder.tv_phase.setText("第"  + mCellDataList.get(position).getPhase() + "期");
		holder.tv_phase.setTextColor(Color.parseColor("#FF0000"));
		holder.tv_name.setText(mCellDataList.get(position).getName());

		ImageDisplayer.getInstance().dispalyImageWithRadius(
				Url.IMAGE_PICTURES
						+ mCellDataList.get(position).getPic(),
				holder.iv_pic, 0);

		// The status string must parse as an integer, or parseInt throws NumberFormatException. A
		// value of 0 shows fixed not-shipped texts, and 1 shows shipped with the entity's time.
		int status = Integer.parseInt(mCellDataList.get(position).getStatus());
		if (status == 0) {
			holder.tv_status.setText("发货状态：未发货");
			holder.tv_time.setText("发货时间：未发货");

		} else if (status == 1) {
			holder.tv_status.setText("发货状态：已发货");
			holder.tv_time.setText("发货时间："
					+ mCellDataList.get(position).getTime());
		}
		return view;
	}

	static class ViewHolder {
		TextView tv_phase;
		TextView tv_name;
		TextView tv_status;
		TextView tv_time;
		ImageView iv_pic;

	}
}
