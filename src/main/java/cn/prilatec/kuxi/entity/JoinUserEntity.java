/*
 * Mutable holder of one participant's values: url, name, phone, joinNum, lastTime, IP and user_id,
 * all strings. The seven-argument constructor fills all of them, the five-argument one leaves IP
 * and user_id null, and the no-argument one leaves every field null for the setters.
 */
package cn.prilatec.kuxi.entity;

public class JoinUserEntity {
	private String url;
	private String name;
	private String phone;
	private String joinNum;
	private String lastTime;
	private String IP;

	private String user_id;

	/**
	 * The parameter is spelled iP, so the assignment to the capitalised field IP below needs no
	 * this prefix.
	 */
	public JoinUserEntity(String url, String name, String phone, String joinNum, String lastTime, String iP, String user_id) {
		super();
		this.url = url;
		this.name = name;
		this.phone = phone;
		this.joinNum = joinNum;
		this.lastTime = lastTime;
		IP = iP;
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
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
	public String getJoinNum() {
		return joinNum;
	}
	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}
	public String getLastTime() {
		return lastTime;
	}
	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	/**
	 * Leaves IP and user_id null; callers who need them must use the seven-argument form or the
	 * setters.
	 */
	public JoinUserEntity(String url, String name, String phone, String joinNum
			, String lastTime) {
		super();
		this.url = url;
		this.name = name;
		this.phone = phone;
		this.joinNum = joinNum;
		this.lastTime = lastTime;
	}
	public JoinUserEntity() {
		super();
		
	}
	/**
	 * IP and user_id are not included in the output.
	 */
	@Override
	public String toString() {
		return "JoinUserEntity [url=" + url + ", name=" + name + ", phone="
				+ phone + ", joinNum=" + joinNum + ", lastTime=" + lastTime
				+ "]";
	}
	
	
}
