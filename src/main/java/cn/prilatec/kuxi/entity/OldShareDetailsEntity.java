/*
 * Wraps one list of image URL strings, set by the constructor or setter. The getter returns that
 * same list reference, so changes made through it show in this object.
 */
package cn.prilatec.kuxi.entity;

import java.util.List;

public class OldShareDetailsEntity {
	private List<String> imageURLEntities;

	public List<String> getImageURLEntities() {
		return imageURLEntities;
	}

	public void setImageURLEntities(List<String> imageURLEntities) {
		this.imageURLEntities = imageURLEntities;
	}
	public OldShareDetailsEntity(List<String> imageURLEntities) {
		super();
		this.imageURLEntities = imageURLEntities;
	}

	@Override
	public String toString() {
		return "OldShareDetailsEntity [imageURLEntities=" + imageURLEntities + "]";
	}
	
}
