/*
 * Mutable holder of seven strings (title, url, joinCount, goodsName, joinNeed, gp_id and
 * myJoinCount). They are filled either all at once by the seven-argument constructor, or one by
 * one through setters after the no-argument constructor. No value is parsed, checked or derived,
 * so the counts stay as text and any arithmetic on them is left to callers.
 */
package cn.prilatec.kuxi.entity;

/**
 * 夺宝记录正在进行的
 */
public class JoinRecordDoingEntity {
	private String title;
	private String url;
	private String joinCount;
	private String goodsName;
	private String joinNeed;
	private String gp_id;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getJoinCount() {
		return joinCount;
	}
	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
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
	
	public String getGp_id() {
		return gp_id;
	}
	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}
	
	public String getMyJoinCount() {
		return myJoinCount;
	}
	public void setMyJoinCount(String myJoinCount) {
		this.myJoinCount = myJoinCount;
	}

	/**
	 * Declared after the accessors that use it, which Java allows; the full constructor assigns it
	 * like the other fields.
	 */
	private String myJoinCount;
	/**
	 * Arguments are stored in the order given, and all are strings. Swapping gp_id and
	 * myJoinCount, or the two count arguments, still compiles and silently stores the values in
	 * the wrong fields.
	 */
	public JoinRecordDoingEntity(String title, String url, String joinCount,
			String goodsName, String joinNeed,String gp_id,String myJoinCount) {
		super();
		this.title = title;
		this.url = url;
		this.joinCount = joinCount;
		this.goodsName = goodsName;
		this.joinNeed = joinNeed;
		this.gp_id = gp_id;
		this.myJoinCount = myJoinCount;
	}
	public JoinRecordDoingEntity() {
		super();
		
	}
	@Override
	public String toString() {
		return "JoinRecordDoingEntity [title=" + title + ", url=" + url
				+ ", joinCount=" + joinCount + ", goodsName=" + goodsName
				+ ", joinNeed=" + joinNeed + ", gp_id=" + gp_id
				+ ", myJoinCount=" + myJoinCount + "]";
	}
	
}
