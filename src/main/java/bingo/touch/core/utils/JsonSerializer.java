/*
 * toJSON writes a Map key by key. Any other object is written through reflection over its public
 * no-argument getters, each value passing through toValue. toValue keeps JSON scalars as they are,
 * turns characters and enums into strings, collections and arrays into JSONArrays element by
 * element, and any other object back into toJSON. The two methods therefore recurse down to nested
 * beans and maps.
 */
package bingo.touch.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An object as JSON for a page: a Map by its entries, any other object by its public getters
 * (getXxx / isXxx as "xxx"); values are turned the same way, null ones left out.
 */
public class JsonSerializer {

	public static JSONObject toJSON(Object object) {
		JSONObject json = new JSONObject();
		try {
			// Keys are turned into strings with String.valueOf, so a null key becomes "null".
			if (object instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
					json.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
				}
				return json;
			}
			for (Method method : object.getClass().getMethods()) {
				String name = method.getName();
				// "is" counts only for a primitive boolean return type. A method such as isReady
				// returning Boolean is skipped, while getReady returning Boolean is kept.
				int prefix = name.startsWith("get") ? 3
						: name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
				// This skips the bare names "get" and "is", methods with parameters, static
				// methods, and getClass, which Object declares.
				if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
						|| Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
					continue;
				}
				// The first letter after the prefix is lowered. Example: getFirstName becomes
				// "firstName" and isActive becomes "active", while getURL becomes "uRL".
				json.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
						toValue(method.invoke(object)));
			}
		} catch (Exception e) {
			// A nested failure is wrapped again at each level, so the outermost message names the
			// outer class and the cause chain leads to the inner one.
			throw new IllegalArgumentException("cannot serialize " + object.getClass().getName(), e);
		}
		return json;
	}

	private static Object toValue(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Character || value instanceof Enum) {
			return value.toString();
		}
		if (value instanceof Collection || value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			// A collection is copied to an array once. For an array, items stays null and
			// Array.get reads each element, boxing primitive arrays such as int[] along the way.
			Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
			int length = items != null ? items.length : Array.getLength(value);
			for (int i = 0; i < length; i++) {
				array.put(toValue(items != null ? items[i] : Array.get(value, i)));
			}
			return array;
		}
		return toJSON(value);
	}
}
