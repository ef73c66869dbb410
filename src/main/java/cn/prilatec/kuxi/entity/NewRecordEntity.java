/*
 * Mutable holder of goods_name, phone, gp_id, title, url, flag and two int times, oldtime and
 * nowtime. The eight-argument constructor sets every field, while the no-argument one leaves
 * strings null and both ints 0.
 */
package cn.prilatec.kuxi.entity;

public class NewRecordEntity {
	private String goods_name;
	private String phone;
	private String gp_id;
	private String title;
	private int oldtime;
	private int nowtime;	
	
	/**
	 * Also assigns url and flag, which are declared just below. They are the last two arguments,
	 * after the two ints, so the parameter order does not follow the declaration order.
	 */
	public NewRecordEntity(String goods_name, String phone, String gp_id,
			String title, int oldtime, int nowtime, String url, String flag) {
		super();
		this.goods_name = goods_name;
		this.phone = phone;
		this.gp_id = gp_id;
		this.title = title;
		this.oldtime = oldtime;
		this.nowtime = nowtime;
		this.url = url;
		this.flag = flag;
	}
	
	private String url;
	private String flag;
	

	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGp_id() {
		return gp_id;
	}
	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public NewRecordEntity() {
		super();
		
	}
	/**
	 * Prints only goods_name, phone and url; gp_id, title, flag and the two times do not appear.
	 */
	@Override
	public String toString() {
		return "NewRecordEntity [goods_name=" + goods_name + ", phone=" + phone
				+ ", url=" + url + "]";
	}
	
}
