/*
 * ListView adapter for the lucky numbers of a purchase, one LuckNumEntity per row. Each row shows
 * the phase in red as 第…期, the number after 幸运号：, and the goods info. ZeroPayFinishActivity builds
 * it over its mLuckNumList.
 */
package cn.prilatec.kuxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.LuckNumEntity;

import java.util.List;

public class LuckyNumberAdapter extends BaseAdapter {
	public List<LuckNumEntity> mCellDataList;
	public Context mContext;

	/**
	 * Holds the caller's list itself, so appends to it change what getCount and getView see.
	 */
	public LuckyNumberAdapter(List<LuckNumEntity> celldatalist, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Recycled views carry their ViewHolder in the tag, set when the row was first inflated.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {

			view = View.inflate(mContext, R.layout.item_lucky_info, null);
			holder = new ViewHolder();
			holder.tv_phase = (TextView) view.findViewById(R.id.tv_phase);
			holder.tv_luck_num = (TextView) view.findViewById(R.id.tv_lucky_num);
			holder.tv_goods_info = (TextView) view.findViewById(R.id.tv_goods_info);
			view.setTag(holder);
		}

		
		// Every field is set on each call because a recycled view still shows the previous row's
		// text.
		holder.tv_phase.setText("第"  + mCellDataList.get(position).getPhase() + "期");
		holder.tv_phase.setTextColor(Color.parseColor("#FF0000"));
		holder.tv_luck_num.setText("幸运号："+mCellDataList.get(position).getLucky_number());
		holder.tv_goods_info.setText(mCellDataList.get(position).getGoods_info());
	
		return view;
	}

	static class ViewHolder {
		TextView tv_phase;
		TextView tv_luck_num;
		TextView tv_goods_info;

	}
}
