/*
 * Every server answer exposes ret and msg; payload interfaces extend it.
 */
package com.valtaren.gk.model;

/**
 * A server answer: {"ret":..., "msg":..., payload keys...}.
 */
public interface GacRestObject extends GacObject {
	public int getRet();

	public String getMsg();
}
