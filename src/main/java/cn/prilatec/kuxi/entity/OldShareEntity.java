/*
 * Mutable holder of one share entry: evaluate_id, title, evaluate, evaluate_picUrl, a list of
 * image URL strings, phone, goods_name and time. The two full constructors differ only in whether
 * evaluate_picUrl is passed. The no-argument constructor leaves every field null. The list is
 * stored by reference, so later changes to it by the caller change what getImageURLEntities
 * returns.
 */
package cn.prilatec.kuxi.entity;

import java.util.List;

public class OldShareEntity {
	private String evaluate_id;
	private String title;
	private String evaluate;
	private String evaluate_picUrl;
	private  List<String> imageURLEntities;
	private String phone;
	private String goods_name;
	private String time;
	/**
	 * Seven-argument form without evaluate_picUrl, so getEvaluate_picUrl returns null on objects
	 * built this way.
	 */
	public OldShareEntity(String evaluate_id, String title, String evaluate,
			List<String> imageURLEntities, String phone, String goods_name,
			String time) {
		super();
		this.evaluate_id = evaluate_id;
		this.title = title;
		this.evaluate = evaluate;
		this.imageURLEntities = imageURLEntities;
		this.phone = phone;
		this.goods_name = goods_name;
		this.time = time;
	}
	
	/**
	 * Eight-argument form; evaluate_picUrl sits between evaluate and the image list. The argument
	 * count alone decides whether this overload or the seven-argument one is chosen.
	 */
	public OldShareEntity(String evaluate_id, String title, String evaluate,
			String evaluate_picUrl, List<String> imageURLEntities,
			String phone, String goods_name, String time) {
		super();
		this.evaluate_id = evaluate_id;
		this.title = title;
		this.evaluate = evaluate;
		this.evaluate_picUrl = evaluate_picUrl;
		this.imageURLEntities = imageURLEntities;
		this.phone = phone;
		this.goods_name = goods_name;
		this.time = time;
	}

	/**
	 * The list is printed through string concatenation, so a null list or null fields print as the
	 * text null rather than throwing.
	 */
	@Override
	public String toString() {
		return "OldShareEntity [evaluate_id=" + evaluate_id + ", title="
				+ title + ", evaluate=" + evaluate + ", evaluate_picUrl="
				+ evaluate_picUrl + ", imageURLEntities=" + imageURLEntities
				+ ", phone=" + phone + ", goods_name=" + goods_name
				+ ", time=" + time + "]";
	}

	public String getEvaluate_id() {
		return evaluate_id;
	}
	public void setEvaluate_id(String evaluate_id) {
		this.evaluate_id = evaluate_id;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEvaluate() {
		return evaluate;
	}
	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getEvaluate_picUrl() {
		return evaluate_picUrl;
	}

	public void setEvaluate_picUrl(String evaluate_picUrl) {
		this.evaluate_picUrl = evaluate_picUrl;
	}
	public List<String> getImageURLEntities() {
		return imageURLEntities;
	}
	public void setImageURLEntities(List<String> imageURLEntities) {
		this.imageURLEntities = imageURLEntities;
	}
	public OldShareEntity() {
		super();
		
	}
	
}
