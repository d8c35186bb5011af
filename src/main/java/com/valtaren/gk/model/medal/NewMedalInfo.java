/*
 * All three strings are set once in the constructor and only read afterwards, so a queued instance
 * keeps its values until shown; nulls are stored and returned as given.
 */
package com.valtaren.gk.model.medal;

/**
 * 新获得的勋章（来自 achieves_get），等待弹窗显示
 */
public class NewMedalInfo {
	private String id;
	private String name;
	private String icon;

	public NewMedalInfo(String id, String name, String icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
