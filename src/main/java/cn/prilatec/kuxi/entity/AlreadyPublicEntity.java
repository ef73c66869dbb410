/*
 * Mutable holder for one announced-result record: product link, gp_id, title, announce time,
 * winner id and phone, user id, name, lucky number, plus three int counters. Values arrive either
 * through the twelve-argument constructor or through the no-argument constructor followed by
 * setters. Nothing is validated or converted; every field returns exactly what was last stored.
 */
package cn.prilatec.kuxi.entity;

public class AlreadyPublicEntity {
	private String url;// 商品的url
	private String gp_id;// 商品标识符
	private String title;// 商品名称的标题
	private String time;// 揭晓时间
	private String winner_id;// 中奖者id
	private String winner_phone;// 中奖者手机号
	private String userId;
	private String name;
	private String lucky_num;
	/**
	 * Both ints default to 0 when the object is built with the no-argument constructor and never
	 * set.
	 */
	private int oldtime;
	private int nowtime;
	private int jointime;//参与了多少次

	

	public int getOldtime() {
		return oldtime;
	}

	public void setOldtime(int oldtime) {
		this.oldtime = oldtime;
	}

	public int getNowtime() {
		return nowtime;
	}

	public void setNowtime(int nowtime) {
		this.nowtime = nowtime;
	}

	/**
	 * Argument order is nine Strings, then oldtime, nowtime and jointime; adjacent parameters of
	 * the same type can be swapped by a caller without any compile error.
	 */
	public AlreadyPublicEntity(String url, String gp_id, String title,
			String time, String winner_id, String winner_phone, String userId,
			String name, String lucky_num, int oldtime, int nowtime,
			int jointime) {
		super();
		this.url = url;
		this.gp_id = gp_id;
		this.title = title;
		this.time = time;
		this.winner_id = winner_id;
		this.winner_phone = winner_phone;
		this.userId = userId;
		this.name = name;
		this.lucky_num = lucky_num;
		this.oldtime = oldtime;
		this.nowtime = nowtime;
		this.jointime = jointime;
	}

	public String getLucky_num() {
		return lucky_num;
	}

	


	public int getJointime() {
		return jointime;
	}

	public void setJointime(int jointime) {
		this.jointime = jointime;
	}

	public void setLucky_num(String lucky_num) {
		this.lucky_num = lucky_num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getGp_id() {
		return gp_id;
	}

	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWinner_id() {
		return winner_id;
	}

	public void setWinner_id(String winner_id) {
		this.winner_id = winner_id;
	}

	public String getWinner_phone() {
		return winner_phone;
	}

	public void setWinner_phone(String winner_phone) {
		this.winner_phone = winner_phone;
	}

	/**
	 * Leaves every String null and every int 0 until the setters are called.
	 */
	public AlreadyPublicEntity() {
		super();
	}

	/**
	 * oldtime, nowtime and jointime are not printed, so log lines built from this never show the
	 * counters.
	 */
	@Override
	public String toString() {
		return "AlreadyPublicEntity [url=" + url + ", gp_id=" + gp_id
				+ ", title=" + title + ", time=" + time + ", winner_id="
				+ winner_id + ", winner_phone=" + winner_phone + ", userId="
				+ userId + ", name=" + name + ", lucky_num=" + lucky_num + "]";
	}

}
