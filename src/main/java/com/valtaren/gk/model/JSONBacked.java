/*
 * Implements the models as dynamic proxies whose calls are answered from a shared JSONObject.
 * object() wraps a JSONObject in a proxy of the model interface. invoke() turns getters into reads
 * and setters into writes of a key derived from the method name, and convert() turns the raw JSON
 * value into the declared return type. Nested objects and arrays come back as new views over the
 * same JSON, so writing through them changes the parent too. Lists go through JSONList, which also
 * keeps no copy.
 */
package com.valtaren.gk.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.AbstractList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GacObject.Factory 的实现：模型接口的代理直接读写它背后的 JSON。
 * getFooBar()/setFooBar(x) 对应键 foo_bar（只在小写→大写处断词，getGameIQ → game_iq）。
 */
final class JSONBacked implements InvocationHandler {
	/**
	 * Shared, not copied: changes made elsewhere to this JSONObject show through the proxy.
	 */
	private final JSONObject json;

	private JSONBacked(JSONObject json) {
		this.json = json;
	}

	static <T extends GacObject> T object(JSONObject json, Class<T> cls) {
		// The proxy implements cls and, through it, GacObject and every interface cls extends;
		// every call on it lands in invoke().
		return cls.cast(Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] { cls }, new JSONBacked(json)));
	}

	/**
	 * itemType may be a Class or a ParameterizedType, such as the type argument taken from a
	 * List<...> return type.
	 */
	static <T> GacObjectList<T> list(JSONArray array, Type itemType) {
		return new JSONList<T>(array, itemType);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		// Proxies receive null args for no-argument methods, so null counts as zero arguments.
		int argc = args == null ? 0 : args.length;
		// Checked first, so this getter never goes through key mapping.
		if (name.equals("getInnerJSONObject") && argc == 0) {
			return json;
		}
		// Two proxies are equal only when they wrap the very same JSONObject instance; equal
		// content in separate objects compares false.
		if (name.equals("equals") && argc == 1) {
			Object other = args[0];
			return other != null && Proxy.isProxyClass(other.getClass())
					&& Proxy.getInvocationHandler(other) instanceof JSONBacked
					&& ((JSONBacked) Proxy.getInvocationHandler(other)).json == json;
		}
		if (name.equals("hashCode") && argc == 0) {
			// An identity hash of the JSON keeps hashCode consistent with the identity-based
			// equals above.
			return System.identityHashCode(json);
		}
		if (name.equals("toString") && argc == 0) {
			return json.toString();
		}
		// Any zero-argument method starting with get is a read; for example, getRet reads the key
		// ret and converts it to the declared return type, generic types included.
		if (name.startsWith("get") && argc == 0) {
			return convert(json.opt(key(name)), method.getGenericReturnType());
		}
		if (name.startsWith("set") && argc == 1) {
			// The value is stored as JSON, with nested models stored as their backing object; the
			// null return suits void setters only.
			json.put(key(name), toJSON(args[0]));
			return null;
		}
		// Any other method, such as isFoo() or a getter that takes arguments, is rejected.
		throw new UnsupportedOperationException(method.toString());
	}

	/** getGameIQ → game_iq, getRkUid → rk_uid */
	static String key(String accessor) {
		// Drops the three-letter get or set prefix; the rest is split into words.
		String s = accessor.substring(3);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// An underscore goes in only where a lowercase letter is followed by an uppercase one,
			// so runs of capitals and digits stay in one word: getGameIQ gives game_iq, getURLPath
			// gives urlpath and getLevel2Name gives level2name.
			if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(s.charAt(i - 1))) {
				sb.append('_');
			}
			sb.append(Character.toLowerCase(c));
		}
		return sb.toString();
	}

	static Object toJSON(Object value) {
		// Models and lists are unwrapped to their backing JSON, so the stored value is that same
		// tree.
		if (value instanceof GacObject) {
			return ((GacObject) value).getInnerJSONObject();
		}
		if (value instanceof GacObjectList) {
			return ((GacObjectList<?>) value).getInnerJSONArray();
		}
		// Null is stored as JSONObject.NULL so the key stays present; org.json's put with a plain
		// null removes the key instead.
		return value == null ? JSONObject.NULL : value;
	}

	/** 把 JSON 里的值转成 type；键不存在时对象为 null，基本类型为 0/false。 */
	@SuppressWarnings("unchecked")
	static Object convert(Object raw, Type type) {
		// From here on, JSONObject.NULL is treated like a missing key.
		if (raw == JSONObject.NULL) {
			raw = null;
		}
		// For a generic return type, only List or GacObjectList over a JSON array is handled; for
		// example, List<Match> on an array becomes a JSONList of Match, and anything else gives
		// null.
		if (type instanceof ParameterizedType) {
			Type rawType = ((ParameterizedType) type).getRawType();
			if (raw instanceof JSONArray && (rawType == GacObjectList.class || rawType == java.util.List.class)) {
				return list((JSONArray) raw, ((ParameterizedType) type).getActualTypeArguments()[0]);
			}
			return null;
		}
		Class<?> cls = (Class<?>) type;
		// Booleans accept true/false values and numbers, where nonzero is true (2 gives true, 0
		// gives false). Strings are tried as numbers first, so "1" gives true, then parsed as
		// text, so "true" gives true and "yes" gives false.
		if (cls == boolean.class || cls == Boolean.class) {
			if (raw instanceof Boolean) {
				return raw;
			}
			Number n = number(raw);
			if (n != null) {
				return n.doubleValue() != 0;
			}
			// A missing key gives false for a primitive boolean but null for Boolean.
			return raw != null ? Boolean.valueOf(raw.toString()) : cls == boolean.class ? false : null;
		}
		// A number can come from a Number, a boolean (true is 1) or a numeric string, with " 42 "
		// trimmed to 42; a missing or unparsable value gives 0 for primitives and null for boxed
		// types.
		if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
			Number n = number(raw);
			if (n == null) {
				return cls.isPrimitive() ? number(0, cls) : null;
			}
			// Narrowing goes through Number's xxxValue methods, so 3.9 read as int gives 3 and 300
			// read as byte gives 44.
			return number(n, cls);
		}
		if (raw == null) {
			return null;
		}
		if (cls == String.class) {
			// Any non-null value reads as text: the number 5 gives "5", and a nested object gives
			// its JSON text.
			return raw.toString();
		}
		// A nested object becomes a new proxy over the same JSONObject, so setters on it change
		// the parent's tree.
		if (GacObject.class.isAssignableFrom(cls) && raw instanceof JSONObject) {
			return object((JSONObject) raw, (Class<GacObject>) cls);
		}
		if (cls == GacObjectList.class && raw instanceof JSONArray) {
			// A raw GacObjectList type carries no element type, so its items come back as their
			// raw JSON values.
			return list((JSONArray) raw, Object.class);
		}
		// Any other type passes through only when the raw value already is one, such as a
		// JSONObject getter; otherwise the result is null.
		return cls.isInstance(raw) ? raw : null;
	}

	private static Number number(Object raw) {
		if (raw instanceof Number) {
			return (Number) raw;
		}
		if (raw instanceof Boolean) {
			// true counts as 1 and false as 0.
			return (Boolean) raw ? 1 : 0;
		}
		if (raw instanceof String) {
			try {
				// BigDecimal accepts forms such as "12.50" or "1e3"; unparsable text gives null
				// rather than 0.
				return new BigDecimal(((String) raw).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static Object number(Number n, Class<?> cls) {
		if (cls == int.class || cls == Integer.class) {
			return n.intValue();
		}
		if (cls == long.class || cls == Long.class) {
			return n.longValue();
		}
		if (cls == double.class || cls == Double.class) {
			return n.doubleValue();
		}
		if (cls == float.class || cls == Float.class) {
			return n.floatValue();
		}
		if (cls == short.class || cls == Short.class) {
			return n.shortValue();
		}
		if (cls == byte.class || cls == Byte.class) {
			return n.byteValue();
		}
		// Any other Number class gets n unchanged.
		return n;
	}

	/** GacObjectList：元素直接读写背后的 JSONArray。 */
	private static final class JSONList<T> extends AbstractList<T> implements GacObjectList<T> {
		/**
		 * Shared with the caller: every list change writes into it, and every read comes from it.
		 */
		private final JSONArray array;
		/**
		 * The element type used to convert each item on read, such as Match for a List<Match>
		 * getter.
		 */
		private final Type itemType;

		JSONList(JSONArray array, Type itemType) {
			this.array = array;
			this.itemType = itemType;
		}

		@Override
		public JSONArray getInnerJSONArray() {
			return array;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T get(int index) {
			// Bounds are checked here because opt returns null out of range instead of throwing.
			if (index < 0 || index >= array.length()) {
				throw new IndexOutOfBoundsException("index " + index + ", size " + array.length());
			}
			// Each read converts afresh, so calling get(i) twice gives two proxies that are equal
			// through the shared JSON.
			return (T) convert(array.opt(index), itemType);
		}

		@Override
		public int size() {
			return array.length();
		}

		@Override
		public T set(int index, T element) {
			// get() checks the bounds first, so an out-of-range set throws before anything is
			// written.
			T old = get(index);
			put(index, element);
			return old;
		}

		@Override
		public void add(int index, T element) {
			// index may equal size, which appends; AbstractList's add(e) calls this method with
			// index equal to size.
			if (index < 0 || index > array.length()) {
				throw new IndexOutOfBoundsException("index " + index + ", size " + array.length());
			}
			// Shifts items up one place, starting from the end: adding at 1 to [a,b,c] copies c to
			// 3 and b to 2, then writes the new item at 1.
			for (int i = array.length(); i > index; i--) {
				put(i, array.opt(i - 1));
			}
			put(index, element);
		}

		@Override
		public T remove(int index) {
			T old = get(index);
			// JSONArray.remove shifts later items down, so indices stay dense.
			array.remove(index);
			return old;
		}

		private void put(int index, Object element) {
			try {
				// Values are unwrapped as setters do; a JSONException from put, for example on a
				// non-finite number, becomes an IllegalArgumentException.
				array.put(index, toJSON(element));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public String toString() {
			// Prints the JSON text rather than AbstractList's element-by-element form.
			return array.toString();
		}
	}
}
