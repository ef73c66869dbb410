/*
 * Shows the same ExpressEntity rows as ExpressAdapter, but for a RecyclerView. Each ViewHolder
 * finds its child views once when it is created. onBindViewHolder fills phase, name, image, status
 * and time from the list, and images load through one BitmapUtils made in the constructor. A click
 * listener set through setOnItemClickListener is attached to rows as they are bound.
 */
package cn.prilatec.kuxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.contants.Url;
import cn.prilatec.kuxi.entity.ExpressEntity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ExpressRecyAdapter extends RecyclerView.Adapter<ExpressRecyAdapter.ViewHolder>{
	
	public List<ExpressEntity> mCellDataList;
	public Context mContext;
	private BitmapUtils bitmapUtils;

	class FooterViewHolder extends ViewHolder {

		public FooterViewHolder(View view) {
			super(view);
		}
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;

	public ExpressRecyAdapter(List<ExpressEntity> celldatalist, Context context) {
		this.mCellDataList = celldatalist;
		this.mContext = context;
		bitmapUtils = new BitmapUtils(mContext);
	}

	@Override
	public int getItemCount() {
		// A null or empty list reports no rows, so onBindViewHolder is never asked to read from
		// it.
		return (mCellDataList != null && mCellDataList.size() > 0) ? mCellDataList
				.size() : 0;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		viewHolder.getTvPhase().setTextColor(Color.parseColor("#FF0000"));
		viewHolder.getTvPhase().setText("第"+ mCellDataList.get(position).getPhase() + "期");
		viewHolder.getTvName().setText(mCellDataList.get(position).getName());
		bitmapUtils.display(viewHolder.iv_pic,Url.IMAGE_PICTURES+mCellDataList.get(position).getPic());
		
		// Same status rule as ExpressAdapter: the string must parse as an integer, 0 means not
		// shipped and 1 means shipped with the entity's time.
		int status = Integer.parseInt(mCellDataList.get(position).getStatus());
			
		if (status == 0) {
			viewHolder.getTvStatus().setText("发货状态：未发货");
			viewHolder.getTvTime().setText("发货时间：未发货");
			
		} else if (status == 1) {
			viewHolder.getTvStatus().setText("发货状态：已发货");
			viewHolder.getTvTime().setText("发货时间："+ mCellDataList.get(position).getTime());
		}
		
		// The listener is read at bind time, so one set after a row is bound applies only when
		// that row is bound again; the click reports the position captured at that bind.
		if (mOnItemClickListener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(viewHolder.itemView,position);
				}
			});
		}
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflated without a parent, so the layout's root params are not applied against the
		// RecyclerView.
		View view = View.inflate(viewGroup.getContext(),R.layout.item_express, null);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}
	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tv_phase;
		TextView tv_name;
		TextView tv_status;
		TextView tv_time;
		ImageView iv_pic;
		TextView tv_footer;
		
		public ViewHolder(View view) {
			super(view);
			tv_phase = (TextView) view.findViewById(R.id.tv_phase);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			// tv_footer is looked up in the same item layout as the other views.
			tv_footer = (TextView) view.findViewById(R.id.tv_footer);
		}

		public TextView getTvPhase(){
			return tv_phase;
		}
		
		
		public TextView getTvName(){
			return tv_name;
		}
		
		public TextView getTvStatus(){
			return tv_status;
		}
		
		public TextView getTvTime(){
			return tv_time;
		}
		
		public ImageView getIvPic(){
			return iv_pic;
		}
		
		public TextView getFooter(){
			return tv_footer;
		}
	
	}
	
	/**
	 * Receives the clicked row's view and its bound position.
	 */
	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
	
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
}
