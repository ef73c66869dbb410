/*
 * Binds a help entry's title to an item_help_center row and forwards a tap on the row, with its
 * position and entry, to one listener kept in a static field shared by every instance.
 */
package cn.prilatec.kuxi.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilatec.kuxi.R;
import cn.prilatec.kuxi.entity.HelpEntity;
import cn.prilatec.kuxi.interfaces.OnListItemSelectListener;

import com.xdroid.functions.holder.ViewHolderBase;

public class HelpCenterHorlder extends ViewHolderBase<HelpEntity> {

	private Context context;
	private TextView title;
	private RelativeLayout rlRoot;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		context = layoutInflater.getContext();
		// Inflated with a null parent, so the root's XML layout params are not applied.
		View rowView = layoutInflater.inflate(R.layout.item_help_center, null);
		title = (TextView) rowView.findViewById(R.id.tv_title);
		rlRoot = (RelativeLayout) rowView.findViewById(R.id.rlRoot);
		return rowView;
	}

	@Override
	public void showData(final int position, final HelpEntity itemData) {
		title.setText(itemData.getTitle());
		rlRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are dropped until a listener is set.
				if (onlistItemSelect != null) {
					onlistItemSelect.onlistItemSelect(position, itemData);
				}
			}
		});

	}

	/**
	 * Static, so the last listener set serves every HelpCenterHorlder row. Passing null turns row
	 * taps off.
	 */
	public static void setOnListItemSelectListener(
			OnListItemSelectListener<HelpEntity> onlistItem2) {
		onlistItemSelect = onlistItem2;
	}

	private static OnListItemSelectListener<HelpEntity> onlistItemSelect;
}
