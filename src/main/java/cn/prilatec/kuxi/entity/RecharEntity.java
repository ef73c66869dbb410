/*
 * Holds an amount and a tranferOn value as strings, both set by the only constructor and
 * changeable through setters. The amount is never parsed or checked here.
 */
package cn.prilatec.kuxi.entity;

public class RecharEntity {
	private String amount;
	private String tranferOn;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getTranferOn() {
		return tranferOn;
	}
	public void setTranferOn(String tranferOn) {
		this.tranferOn = tranferOn;
	}
	public RecharEntity(String amount, String tranferOn) {
		super();
		this.amount = amount;
		this.tranferOn = tranferOn;
	}
	
}
