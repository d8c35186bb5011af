/*
 * List of Plug entries, each pairing a name with a package.
 */
package com.valtaren.gk.model.plug;

import com.valtaren.gk.model.GacObjectList;
import com.valtaren.gk.model.GacRestObject;

/**
 * 外挂程序列表
 */
public interface PlugList extends GacRestObject {

	public GacObjectList<Plug> getPlug();
}
