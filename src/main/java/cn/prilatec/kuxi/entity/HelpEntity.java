/*
 * Immutable id and title pair for one help-centre entry, set in the constructor and read through
 * getters.
 */
package cn.prilatec.kuxi.entity;

/**
 * 帮助中心条目
 */
public class HelpEntity {
	private String id;
	private String title;

	public HelpEntity(String id, String title) {
		super();
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
}
