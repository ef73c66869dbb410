/*
 * Mutable holder for one record row: counts, names, title, winner_id, time text, lucky_num, url,
 * gp_id, win_phone and two int times. Four overloaded constructors each fill a different subset
 * and leave the rest at defaults (null for strings, 0 for the ints). Which getters return data
 * therefore depends on the constructor a caller used; setters can fill the remaining fields
 * afterwards.
 */
package cn.prilatec.kuxi.entity;

/**
 * 
 * @Description 夺宝记录之中奖
 */
public class JoinRecordEntity {
	private String buyCount;
	private String name;
	private String title;
	private String winner_id;
	private String time;
	private String lucky_num;
	private String url;
	private String gp_id;	//商品详情的id
	private String win_phone;
	
	public String getWin_phone() {
		return win_phone;
	}
	public void setWin_phone(String win_phone) {
		this.win_phone = win_phone;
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
	/**
	 * Returns 0 when the object came from the seven-argument, nine-argument or no-argument
	 * constructor, none of which assign unix_time.
	 */
	public int getUnix_time() {
		return unix_time;
	}
	public void setUnix_time(int unix_time) {
		this.unix_time = unix_time;
	}
	public int getNow_time() {
		return now_time;
	}
	public void setNow_time(int now_time) {
		this.now_time = now_time;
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
	public String getBuyCount() {
		return buyCount;
	}
	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getWinner_id() {
		return winner_id;
	}
	public void setWinner_id(String winner_id) {
		this.winner_id = winner_id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getLucky_num() {
		return lucky_num;
	}
	public void setLucky_num(String lucky_num) {
		this.lucky_num = lucky_num;
	}
	private String allNeed;	//所需购物人次
	private String joinCount;//购物人次
	/**
	 * unix_time and now_time are ints. Constructors that do not take them leave them at 0, so a
	 * stored 0 cannot be told apart from an unset value.
	 */
	private int unix_time;
	private int now_time;
	private String my_buy_count;
	
	
	
	
	/**
	 * Nine-argument form: fills allNeed and joinCount, but leaves unix_time, now_time, gp_id,
	 * my_buy_count and win_phone at their defaults.
	 */
	public JoinRecordEntity(String buyCount, String name, String title,
			String winner_id, String time, String lucky_num, String url,
			String allNeed, String joinCount) {
		super();
		this.buyCount = buyCount;
		this.name = name;
		this.title = title;
		this.winner_id = winner_id;
		this.time = time;
		this.lucky_num = lucky_num;
		this.url = url;
		this.allNeed = allNeed;
		this.joinCount = joinCount;
	}
	/**
	 * Eleven-argument form: fills the two int times, gp_id and win_phone, but leaves allNeed,
	 * joinCount and my_buy_count null. Its first seven parameters match the nine-argument form, so
	 * the int in position eight is what selects this overload.
	 */
	public JoinRecordEntity(String buyCount, String name, String title,
			String winner_id, String time, String lucky_num, String url,
			int unix_time, int now_time,String gp_id,String win_phone) {
		super();
		this.buyCount = buyCount;
		this.name = name;
		this.title = title;
		this.winner_id = winner_id;
		this.time = time;
		this.lucky_num = lucky_num;
		this.url = url;
		this.unix_time = unix_time;
		this.now_time = now_time;
		this.gp_id = gp_id;
		this.win_phone = win_phone;
	}
	
	/**
	 * Seven-argument form: sets only the leading fields shared by every constructor; all other
	 * strings stay null and both ints stay 0.
	 */
	public JoinRecordEntity(String buyCount, String name, String title,
			String winner_id, String time, String lucky_num, String url) {
		super();
		this.buyCount = buyCount;
		this.name = name;
		this.title = title;
		this.winner_id = winner_id;
		this.time = time;
		this.lucky_num = lucky_num;
		this.url = url;
	}
	
	
	/**
	 * Fourteen-argument form sets every field. The parameter order differs from the field
	 * declaration order: gp_id follows the two ints, and win_phone comes last after my_buy_count.
	 */
	public JoinRecordEntity(String buyCount, String name, String title,
			String winner_id, String time, String lucky_num, String url,
			String allNeed, String joinCount, int unix_time, int now_time,
			String gp_id, String my_buy_count,String win_phone) {
		super();
		this.buyCount = buyCount;
		this.name = name;
		this.title = title;
		this.winner_id = winner_id;
		this.time = time;
		this.lucky_num = lucky_num;
		this.url = url;
		this.allNeed = allNeed;
		this.joinCount = joinCount;
		this.unix_time = unix_time;
		this.now_time = now_time;
		this.gp_id = gp_id;
		this.my_buy_count = my_buy_count;
		this.win_phone = win_phone;
	}
	public JoinRecordEntity() {
		super();
		
	}
	/**
	 * Prints only the seven fields set by every constructor; allNeed, joinCount, the int times,
	 * gp_id, my_buy_count and win_phone do not appear.
	 */
	@Override
	public String toString() {
		return "JoinRecordEntity [buyCount=" + buyCount + ", name=" + name
				+ ", title=" + title + ", winner_id=" + winner_id + ", time="
				+ time + ", lucky_num=" + lucky_num + ", url=" + url + "]";
	}
	
	
	
}
