/*
 * Marks a model as a view over a JSONObject. Factory builds these views through JSONBacked: a
 * model interface becomes a proxy that reads and writes its JSON, and a list wraps a JSONArray the
 * same way.
 */
package com.valtaren.gk.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A model backed by its JSON. Models are interfaces; Factory makes them.
 */
public interface GacObject {
	public JSONObject getInnerJSONObject();

	public final class Factory {
		public static <T extends GacObject> T create(JSONObject json, Class<T> cls) {
			return JSONBacked.object(json, cls);
		}

		public static <T extends GacObject> T create(Class<T> cls) {
			// The no-argument forms start from empty JSON, so every getter reads null, 0 or false
			// until a setter runs.
			return create(new JSONObject(), cls);
		}

		public static <T extends GacObject> GacObjectList<T> createList(Class<T> cls) {
			return createList(new JSONArray(), cls);
		}

		public static <T extends GacObject> GacObjectList<T> createList(JSONArray array, Class<T> cls) {
			return JSONBacked.list(array, cls);
		}
	}
}
