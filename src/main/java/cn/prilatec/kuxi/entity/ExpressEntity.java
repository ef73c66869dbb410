/*
 * Immutable record of one logistics step. Its phase, name, status, time and pic strings are set
 * once in the constructor and are only read back through getters.
 */
package cn.prilatec.kuxi.entity;

/**
 * 物流记录；status 为 "0" 未发货 / "1" 已发货
 */
public class ExpressEntity {
	private String phase;
	private String name;
	private String status;
	private String time;
	private String pic;

	public ExpressEntity(String phase, String name, String status, String time, String pic) {
		super();
		this.phase = phase;
		this.name = name;
		this.status = status;
		this.time = time;
		this.pic = pic;
	}

	public String getPhase() {
		return phase;
	}
	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	public String getTime() {
		return time;
	}
	public String getPic() {
		return pic;
	}
}
