/*
 * One class carries two record shapes: A_ fields for products being joined and P_ fields for
 * products already announced, with A_type or P_type as the marker. Which group is filled depends
 * on the constructor: the nine-argument one fills A_ fields and joincount, the thirteen-argument
 * one fills P_ fields plus the three ints, and the twenty-argument one fills both groups but not
 * joincount. Fields of the group not passed stay null or 0, so readers should check the type
 * marker before using a group. The marker is whatever String the caller passes; no constructor
 * sets it on its own.
 */
package cn.prilatec.kuxi.entity;

/*
 * 参与记录的实体类
 */
public class JoinRecordAll {// 所有参与的实体类
	// 正在参与的商品
	private String A_title;// 标题
	private String A_url;// 商品地址
	private String A_joinCount;// 已参与次数
	private String A_goodsName;// 商品名
	private String A_joinNeed;// 所需参与次数
	private String A_gp_id;// 商品标示
	private String A_myJoinCount;// 我参与的次数
	private String A_type;// 区分类型(1:是正在参与的)
	/**
	 * A separate int counter, distinct from the String A_joinCount and A_myJoinCount; the
	 * twenty-argument constructor leaves it 0.
	 */
	private int joincount;

	public int getJoincount() {
		return joincount;
	}

	public void setJoincount(int joincount) {
		this.joincount = joincount;
	}

	/**
	 * The oldtime field is declared further down; Java lets methods refer to fields declared later
	 * in the class.
	 */
	public void setOldtime(int oldtime) {
		this.oldtime = oldtime;
	}

	public int getNowtime() {
		return nowtime;
	}

	public void setNowtime(int nowtime) {
		this.nowtime = nowtime;
	}

	private int oldtime;// 揭晓的新旧程度
	/**
	 * Like oldtime, stays 0 for objects made with the nine-argument constructor.
	 */
	private int nowtime;
	// 已经揭晓的商品
	private String p_Url;// 商品地址
	private String P_gp_id;// 商品标示
	private String P_title;// 标题
	private String P_time;// 揭晓时间
	private String P_winner_id;// 获奖用户ID
	private String P_winner_phone;// 获奖用户手机号
	private String P_userId;// 当前用户ID
	private String P_name;// 获奖商品的商品名
	private String P_type;// 区分类型(2:已经揭晓的)
	private String P_lucky_num;// 获奖号码

	public int getOldtime() {
		return oldtime;
	}

	/**
	 * Unqualified assignments such as A_title = a_title work because the parameters differ in case
	 * from the fields; only p_Url needs this because the parameter shadows the field of the same
	 * name.
	 */
	public JoinRecordAll(String a_title, String a_url, String a_joinCount,
			String a_goodsName, String a_joinNeed, String a_gp_id,
			String a_myJoinCount, String a_type, String p_Url,
			String p_gp_id, String p_title, String p_time, String p_winner_id,
			String p_winner_phone, String p_userId, String p_name,
			String p_type, String p_lucky_num, int oldtime, int nowtime) {
		super();
		A_title = a_title;
		A_url = a_url;
		A_joinCount = a_joinCount;
		A_goodsName = a_goodsName;
		A_joinNeed = a_joinNeed;
		A_gp_id = a_gp_id;
		A_myJoinCount = a_myJoinCount;
		A_type = a_type;
		this.p_Url = p_Url;
		P_gp_id = p_gp_id;
		P_title = p_title;
		P_time = p_time;
		P_winner_id = p_winner_id;
		P_winner_phone = p_winner_phone;
		P_userId = p_userId;
		P_name = p_name;
		P_type = p_type;
		P_lucky_num = p_lucky_num;
		this.oldtime = oldtime;
		this.nowtime = nowtime;
	}

	public String getP_lucky_num() {
		return P_lucky_num;
	}

	public void setP_lucky_num(String p_lucky_num) {
		P_lucky_num = p_lucky_num;
	}

	public String getA_title() {
		return A_title;
	}

	public void setA_title(String a_title) {
		A_title = a_title;
	}

	public String getA_url() {
		return A_url;
	}

	public void setA_url(String a_url) {
		A_url = a_url;
	}

	public String getA_joinCount() {
		return A_joinCount;
	}

	public void setA_joinCount(String a_joinCount) {
		A_joinCount = a_joinCount;
	}

	public String getA_goodsName() {
		return A_goodsName;
	}

	public void setA_goodsName(String a_goodsName) {
		A_goodsName = a_goodsName;
	}

	public String getA_joinNeed() {
		return A_joinNeed;
	}

	public void setA_joinNeed(String a_joinNeed) {
		A_joinNeed = a_joinNeed;
	}

	public String getA_gp_id() {
		return A_gp_id;
	}

	public void setA_gp_id(String a_gp_id) {
		A_gp_id = a_gp_id;
	}

	public String getA_myJoinCount() {
		return A_myJoinCount;
	}

	public void setA_myJoinCount(String a_myJoinCount) {
		A_myJoinCount = a_myJoinCount;
	}

	public String getA_type() {
		return A_type;
	}

	public void setA_type(String a_type) {
		A_type = a_type;
	}

	public String getP_Url() {
		return p_Url;
	}

	public void setP_Url(String p_Url) {
		this.p_Url = p_Url;
	}

	public String getP_gp_id() {
		return P_gp_id;
	}

	public void setP_gp_id(String p_gp_id) {
		P_gp_id = p_gp_id;
	}

	public String getP_title() {
		return P_title;
	}

	public void setP_title(String p_title) {
		P_title = p_title;
	}

	public String getP_time() {
		return P_time;
	}

	public void setP_time(String p_time) {
		P_time = p_time;
	}

	public String getP_winner_id() {
		return P_winner_id;
	}

	public void setP_winner_id(String p_winner_id) {
		P_winner_id = p_winner_id;
	}

	public String getP_winner_phone() {
		return P_winner_phone;
	}

	public void setP_winner_phone(String p_winner_phone) {
		P_winner_phone = p_winner_phone;
	}

	public String getP_userId() {
		return P_userId;
	}

	public void setP_userId(String p_userId) {
		P_userId = p_userId;
	}

	public String getP_name() {
		return P_name;
	}

	public void setP_name(String p_name) {
		P_name = p_name;
	}

	public String getP_type() {
		return P_type;
	}

	public void setP_type(String p_type) {
		P_type = p_type;
	}

	/**
	 * joincount, oldtime, nowtime and P_lucky_num are left out, so a printed record hides the
	 * lucky number and counters.
	 */
	@Override
	public String toString() {
		return "JoinRecordAll [A_title=" + A_title + ", A_url=" + A_url
				+ ", A_joinCount=" + A_joinCount + ", A_goodsName="
				+ A_goodsName + ", A_joinNeed=" + A_joinNeed + ", A_gp_id="
				+ A_gp_id + ", A_myJoinCount=" + A_myJoinCount + ", A_type="
				+ A_type + ", p_Url=" + p_Url + ", P_gp_id=" + P_gp_id
				+ ", P_title=" + P_title + ", P_time=" + P_time
				+ ", P_winner_id=" + P_winner_id + ", P_winner_phone="
				+ P_winner_phone + ", P_userId=" + P_userId + ", P_name="
				+ P_name + ", P_type=" + P_type + "]";
	}

	/**
	 * Fills only the A_ group; all P_ fields stay null and oldtime, nowtime stay 0.
	 */
	public JoinRecordAll(String a_title, String a_url, String a_joinCount,
			String a_goodsName, String a_joinNeed, String a_gp_id,
			String a_myJoinCount, String a_type, int joincount) {
		super();
		A_title = a_title;
		A_url = a_url;
		A_joinCount = a_joinCount;
		A_goodsName = a_goodsName;
		A_joinNeed = a_joinNeed;
		A_gp_id = a_gp_id;
		A_myJoinCount = a_myJoinCount;
		A_type = a_type;
		this.joincount = joincount;
	}

	/**
	 * Fills only the P_ group with the three ints; every A_ field, including A_type, stays null.
	 */
	public JoinRecordAll(String p_Url, String p_gp_id, String p_title,
			String p_time, String p_winner_id, String p_winner_phone,
			String p_userId, String p_name, String p_type, String p_lucky_num,
			int oldtime, int nowtime, int joincount) {
		super();

		// Without this the parameter would be assigned to itself and the field would remain null.
		this.p_Url = p_Url;
		P_gp_id = p_gp_id;
		P_title = p_title;
		P_time = p_time;
		P_winner_id = p_winner_id;
		P_winner_phone = p_winner_phone;
		P_userId = p_userId;
		P_name = p_name;
		P_type = p_type;
		P_lucky_num = p_lucky_num;
		this.oldtime = oldtime;
		this.nowtime = nowtime;
		this.joincount = joincount;
	}

}
