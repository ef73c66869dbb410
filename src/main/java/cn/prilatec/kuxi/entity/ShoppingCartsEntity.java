/*
 * Holds one shopping-cart row as seven strings, filled either through the full constructor or
 * field by field through setters and read back through matching getters; no value is parsed or
 * checked here.
 */
package cn.prilatec.kuxi.entity;

public class ShoppingCartsEntity {
	private String  title;//标题
	private String goodsName;//商品名称
	/**
	 * Kept as text along with joinCount, so a count such as "10" must be parsed by the caller
	 * before any arithmetic, and a non-numeric value is stored as given.
	 */
	private String joinNeed;//总需人数
	private String joinCount;//已参与人数
	private String picUrl;//图片地址
	private String goodsNum;
	private String gp_id;
	

	public String getGp_id() {
		return gp_id;
	}

	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}

	/**
	 * All seven parameters are strings, so arguments passed in the wrong order still compile; the
	 * order is title, goodsName, joinNeed, joinCount, picUrl, goodsNum, gp_id.
	 */
	public ShoppingCartsEntity(String title, String goodsName, String joinNeed,
			String joinCount, String picUrl, String goodsNum, String gp_id) {
		super();
		this.title = title;
		this.goodsName = goodsName;
		this.joinNeed = joinNeed;
		this.joinCount = joinCount;
		this.picUrl = picUrl;
		this.goodsNum = goodsNum;
		this.gp_id = gp_id;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getJoinNeed() {
		return joinNeed;
	}

	public void setJoinNeed(String joinNeed) {
		this.joinNeed = joinNeed;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public ShoppingCartsEntity() {
		super();
	}

	@Override
	public String toString() {
		// Leaves out goodsNum and gp_id.
		return "ShoppingCarts [title=" + title + ", goodsName=" + goodsName
				+ ", joinNeed=" + joinNeed + ", joinCount=" + joinCount
				+ ", picUrl=" + picUrl +"]";
	}

	
}
