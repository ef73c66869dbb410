/*
 * Holds three strings (phase, lucky_number and goods_info) set together by the only constructor
 * and changed afterwards only through setters. There is no no-argument constructor, so every
 * instance starts with the values passed in.
 */
package cn.prilatec.kuxi.entity;

public class LuckNumEntity {
	private String phase;
	private String lucky_number;
	private String goods_info;

	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	public String getLucky_number() {
		return lucky_number;
	}
	public void setLucky_number(String lucky_number) {
		this.lucky_number = lucky_number;
	}
	public String getGoods_info() {
		return goods_info;
	}
	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}
	public LuckNumEntity(String phase, String lucky_number, String goods_info) {
		super();
		this.phase = phase;
		this.lucky_number = lucky_number;
		this.goods_info = goods_info;
	}
	
}
