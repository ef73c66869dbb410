/*
 * Mutable holder of nine strings (my_buy_count, gp_id, title, lucky_num, time, name, content, url,
 * key) and two int times, oldtime and nowtime. The full constructor sets everything in one call;
 * the no-argument constructor leaves strings null and ints 0 for the setters. Nothing is computed
 * here, so comparing the two times is left to callers.
 */
package cn.prilatec.kuxi.entity;

public class MyWinRecordEntity {
	private String my_buy_count;
	private String gp_id;
	private String title;
	private String lucky_num;
	/**
	 * Time is kept as text, separate from the int oldtime and nowtime; nothing here keeps them in
	 * step.
	 */
	private String time;
	private String name;
	private String content;
	private String url;
	private int oldtime;	//开奖时间
	private int nowtime;	//当前时间
	private String key;
	
	
	/**
	 * Parameter order follows field declaration order, with oldtime before nowtime. Both are ints,
	 * so a swap compiles unnoticed.
	 */
	public MyWinRecordEntity(String my_buy_count, String gp_id, String title,
			String lucky_num, String time, String name, String content,
			String url, int oldtime, int nowtime, String key) {
		super();
		this.my_buy_count = my_buy_count;
		this.gp_id = gp_id;
		this.title = title;
		this.lucky_num = lucky_num;
		this.time = time;
		this.name = name;
		this.content = content;
		this.url = url;
		this.oldtime = oldtime;
		this.nowtime = nowtime;
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMy_buy_count() {
		return my_buy_count;
	}
	public void setMy_buy_count(String my_buy_count) {
		this.my_buy_count = my_buy_count;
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
	public String getLucky_num() {
		return lucky_num;
	}
	public void setLucky_num(String lucky_num) {
		this.lucky_num = lucky_num;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public MyWinRecordEntity() {
		super();
		
	}
	/**
	 * url, oldtime, nowtime and key are left out of the text.
	 */
	@Override
	public String toString() {
		return "MyWinRecordEntity [my_buy_count=" + my_buy_count + ", gp_id="
				+ gp_id + ", title=" + title + ", lucky_num=" + lucky_num
				+ ", time=" + time + ", name=" + name + ", content=" + content
				+ "]";
	}
	
}
