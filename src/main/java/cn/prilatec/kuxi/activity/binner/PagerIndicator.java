/*
 * Contract for an indicator: select a position, set count and index together, and read both back.
 */
package cn.prilatec.kuxi.activity.binner;

public abstract interface PagerIndicator {
	public abstract void setSelected(int position);
	
	public abstract void setNum(int number,int index);
	
	public abstract int getCurrentIndex();

	public abstract int getTotal();
}
