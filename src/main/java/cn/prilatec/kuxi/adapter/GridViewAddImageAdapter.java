/*
 * Adapter showing a list of bitmaps as square, centre-cropped cells; setList swaps the list and
 * refreshes the grid.
 */
package cn.prilatec.kuxi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 晒单待上传图片的网格，每格一张正方形图片
 */
public class GridViewAddImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Bitmap> mList;

	public GridViewAddImageAdapter(Context context, List<Bitmap> list) {
		mContext = context;
		mList = list;
	}

	public void setList(List<Bitmap> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Only new cells are created here; recycled views keep their square measuring and crop
			// mode and just get a new bitmap.
			imageView = new ImageView(mContext) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// Passing the width spec as the height spec makes each cell as tall as it is
					// wide.
					super.onMeasure(widthMeasureSpec, widthMeasureSpec);
				}
			};
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageBitmap(mList.get(position));
		return imageView;
	}
}
