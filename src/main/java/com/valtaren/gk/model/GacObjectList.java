/*
 * A List view whose elements live in the JSONArray returned by getInnerJSONArray.
 */
package com.valtaren.gk.model;

import java.util.List;

import org.json.JSONArray;

/**
 * A list of models backed by a JSON array.
 */
public interface GacObjectList<T> extends List<T> {
	public JSONArray getInnerJSONArray();
}
