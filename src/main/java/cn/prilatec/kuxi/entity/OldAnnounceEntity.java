/*
 * Mutable holder of seven strings (title, user_id, lucky_num, name, phone, buy_count, time) and
 * two int times, oldtime and nowtime. The nine-argument constructor sets all of them in
 * declaration order. The no-argument one leaves strings null and ints 0 for the setters to fill.
 */
package cn.prilatec.kuxi.entity;

public class OldAnnounceEntity {
	private String title;
	private String user_id;
	private String lucky_num;
	private String name;
	private String phone;
	private String buy_count;
	private String time;
	/**
	 * oldtime and nowtime are ints. The string time field is held separately, and nothing here
	 * keeps them consistent.
	 */
	private int oldtime;
	private int nowtime;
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
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getLucky_num() {
		return lucky_num;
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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBuy_count() {
		return buy_count;
	}
	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * The two trailing int arguments are oldtime then nowtime; swapping them compiles without
	 * complaint.
	 */
	public OldAnnounceEntity(String title, String user_id, String lucky_num,
			String name, String phone, String buy_count, String time, int oldtime, int nowtime) {
		super();
		this.title = title;
		this.user_id = user_id;
		this.lucky_num = lucky_num;
		this.name = name;
		this.phone = phone;
		this.buy_count = buy_count;
		this.time = time;
		this.oldtime = oldtime;
		this.nowtime = nowtime;
	}
	public OldAnnounceEntity() {
		super();
		
	}
	/**
	 * The value of user_id is printed under the label winner_id; oldtime and nowtime are not
	 * printed.
	 */
	@Override
	public String toString() {
		return "OldAnnounceEntity [title=" + title + ", winner_id=" + user_id
				+ ", lucky_num=" + lucky_num + ", name=" + name + ", phone="
				+ phone + ", buy_count=" + buy_count + ", time=" + time + "]";
	}
	
	
}
