/*
 * Holds one hot-item row as strings. It can be built empty and filled with setters, or built
 * through one of two constructors that differ only in whether status is set.
 */
package cn.prilatec.kuxi.entity;

public class TodayHotEnity {
	private String title;

	private String goodsName;

	/**
	 * joinCount and needAll are kept as text, so comparing progress such as "3" of "10" needs
	 * parsing by the caller.
	 */
	private String joinCount;

	private String needAll;

	private String url;
	private String gp_id;
	private String status;
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getNeedAll() {
		return needAll;
	}

	public void setNeedAll(String needAll) {
		this.needAll = needAll;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public TodayHotEnity() {
		super();
	}
	

	public String getGp_id() {
		return gp_id;
	}

	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}

	/**
	 * Leaves status null; the seven-argument form sets it as well.
	 */
	public TodayHotEnity(String title, String goodsName, String joinCount,
			String needAll, String url, String gp_id) {
		super();
		this.title = title;
		this.goodsName = goodsName;
		this.joinCount = joinCount;
		this.needAll = needAll;
		this.url = url;
		this.gp_id = gp_id;
	}

	/**
	 * Same argument order as the six-argument form, with status appended last.
	 */
	public TodayHotEnity(String title, String goodsName, String joinCount,
			String needAll, String url, String gp_id, String status) {
		super();
		this.title = title;
		this.goodsName = goodsName;
		this.joinCount = joinCount;
		this.needAll = needAll;
		this.url = url;
		this.gp_id = gp_id;
		this.status = status;
	}

	@Override
	public String toString() {
		// status is not part of this text, so two objects that differ only in status print the
		// same.
		return "TodayHotEnity [title=" + title + ", goodsName=" + goodsName
				+ ", joinCount=" + joinCount + ", needAll=" + needAll + ", url="
				+ url + ", gp_id=" + gp_id + "]";
	}
	
}
