/*
 * Plain data holder for one product listing: title, name, link, ids, optional description, and the
 * required and joined counts. Callers pick one of four constructors depending on how many fields
 * they have, and fill the rest through setters. Counts are kept as text, so anything comparing or
 * summing them must parse the Strings itself.
 */
package cn.prilatec.kuxi.entity;

/*
 * 实体类
 */
public class GoodsEnity {
	private String title;// 标题
	private String goodsName;// 商品名称
	/**
	 * Held as a String like joinCount, so arithmetic needs Integer.parseInt or similar, which
	 * throws on null or non-numeric text.
	 */
	private String allNeed;// 总共需要商品个数
	private String joinCount;// 参加的商品个数
	private String url;// 商品的地址
	private String goodsId;// 商品的id
	private String gp_id;// 商品的gp_id
	private String desc;//商品描述

	/**
	 * Seven-argument form; desc stays null.
	 */
	public GoodsEnity(String title, String goodsName, String allNeed,
			String joinCount, String url, String goodsId, String gp_id) {
		super();
		this.title = title;
		this.goodsName = goodsName;
		this.allNeed = allNeed;
		this.joinCount = joinCount;
		this.url = url;
		this.goodsId = goodsId;
		this.gp_id = gp_id;
	}

	/**
	 * Eight-argument form; the only constructor that sets desc.
	 */
	public GoodsEnity(String title, String goodsName, String allNeed,
			String joinCount, String url, String goodsId, String gp_id,
			String desc) {
		super();
		this.title = title;
		this.goodsName = goodsName;
		this.allNeed = allNeed;
		this.joinCount = joinCount;
		this.url = url;
		this.goodsId = goodsId;
		this.gp_id = gp_id;
		this.desc = desc;
	}

	// -----getset方法

	public String getGp_id() {
		return gp_id;
	}

	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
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

	public String getAllNeed() {
		return allNeed;
	}

	public void setAllNeed(String allNeed) {
		this.allNeed = allNeed;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Five-argument form; goodsId, gp_id and desc stay null, so code reading gp_id from such an
	 * object gets null.
	 */
	public GoodsEnity(String title, String goodsName, String allNeed,
			String joinCount, String url) {
		super();
		this.title = title;
		this.goodsName = goodsName;
		this.allNeed = allNeed;
		this.joinCount = joinCount;
		this.url = url;
	}

	/**
	 * Every field starts null.
	 */
	public GoodsEnity() {
		super();
	}

	/**
	 * desc is not printed, even when it was set.
	 */
	@Override
	public String toString() {
		return "GoodsEnity [title=" + title + ", goodsName=" + goodsName
				+ ", allNeed=" + allNeed + ", joinCount=" + joinCount
				+ ", url=" + url + ", goodsId=" + goodsId + ", gp_id=" + gp_id
				+ "]";
	}

}
