/*
 * One listed program, identified by its display name and package name.
 */
package com.valtaren.gk.model.plug;

import com.valtaren.gk.model.GacRestObject;

/**
 * 外挂程序
 */
public interface Plug extends GacRestObject {

	public String getName();

	public String getPackage();
}
