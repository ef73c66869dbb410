/*
 * Mutable holder of fourteen fields for one entry: strings for buy_count, title, goodsName, user,
 * luckNum, url, goods_id, gp_id, price, next_gp_id, announcetime and flag, plus two int times. The
 * two full constructors differ only by a trailing flag; the thirteen-argument one leaves flag
 * null. The no-argument constructor leaves every string null and both ints 0. No value is checked
 * or derived, so price and counts stay as text for callers to parse.
 */
package cn.prilatec.kuxi.entity;

public class NewWinnerEnity {
	private String buy_count;
	private String title;
	private String goodsName;
	private String user;
	/**
	 * time and nowtime are ints, while announcetime is a string, so callers handle the two kinds
	 * of time separately.
	 */
	private int time;
	private int nowtime;
	private String luckNum;
	private String url;
	private String goods_id;
	private String gp_id;
	
	
	/**
	 * Thirteen-argument form; flag stays null. The price, next_gp_id and announcetime arguments
	 * come after gp_id, even though those fields are declared further down the class.
	 */
	public NewWinnerEnity(String buy_count, String title, String goodsName,
			String user, int time, int nowtime, String luckNum, String url,
			String goods_id, String gp_id, String price, String next_gp_id,
			String announcetime) {
		super();
		this.buy_count = buy_count;
		this.title = title;
		this.goodsName = goodsName;
		this.user = user;
		this.time = time;
		this.nowtime = nowtime;
		this.luckNum = luckNum;
		this.url = url;
		this.goods_id = goods_id;
		this.gp_id = gp_id;
		this.price = price;
		this.next_gp_id = next_gp_id;
		this.announcetime = announcetime;
	}
	/**
	 * Same as the thirteen-argument form plus a trailing flag. It is the only constructor that
	 * assigns flag; otherwise flag must be set through setFlag.
	 */
	public NewWinnerEnity(String buy_count, String title, String goodsName,
			String user, int time, int nowtime, String luckNum, String url,
			String goods_id, String gp_id, String price, String next_gp_id,
			String announcetime, String flag) {
		super();
		this.buy_count = buy_count;
		this.title = title;
		this.goodsName = goodsName;
		this.user = user;
		this.time = time;
		this.nowtime = nowtime;
		this.luckNum = luckNum;
		this.url = url;
		this.goods_id = goods_id;
		this.gp_id = gp_id;
		this.price = price;
		this.next_gp_id = next_gp_id;
		this.announcetime = announcetime;
		this.flag = flag;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getNext_gp_id() {
		return next_gp_id;
	}
	public String getAnnouncetime() {
		return announcetime;
	}
	public void setAnnouncetime(String announcetime) {
		this.announcetime = announcetime;
	}
	public void setNext_gp_id(String next_gp_id) {
		this.next_gp_id = next_gp_id;
	}
	/**
	 * Declared between accessors, which has no effect; both full constructors assign it.
	 */
	private String price;
	
	public String getGp_id() {
		return gp_id;
	}
	public void setGp_id(String gp_id) {
		this.gp_id = gp_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getBuy_count() {
		return buy_count;
	}
	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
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
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getNowtime() {
		return nowtime;
	}
	public void setNowtime(int nowtime) {
		this.nowtime = nowtime;
	}
	public String getLuckNum() {
		return luckNum;
	}
	public void setLuckNum(String luckNum) {
		this.luckNum = luckNum;
	}
	/**
	 * next_gp_id is only stored and returned here; nothing in this class relates it to gp_id.
	 */
	private String next_gp_id;
	private String announcetime;	//正在进行的商品里面的中场揭晓时间
	private String flag;
	
	public NewWinnerEnity() {
		super();
		
	}
	/**
	 * Omits nowtime, next_gp_id, announcetime and flag from the output.
	 */
	@Override
	public String toString() {
		return "NewWinnerEnity [buy_count=" + buy_count + ", title=" + title
				+ ", goodsName=" + goodsName + ", user=" + user + ", time="
				+ time + ", luckNum=" + luckNum + ", url=" + url
				+ ", goods_id=" + goods_id + ", gp_id=" + gp_id + ", price="
				+ price + "]";
	}
	
	
}
