/*
 * Writes objects as JSON text. toJson quotes strings, writes maps as objects and collections as
 * arrays, and prints other java.lang values with toString. Any other object has its public
 * no-argument getters called, and their values are collected into a map keyed by property name.
 * mapToJson writes each non-null entry, calling toJson again for each value.
 */
package com.bw.gamecomb.lite.json;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonSerializer {

	public JsonSerializer() {

	}

	public String toJson(Object source) throws Exception {
		if (source == null) {
			return "null";
		}
		String type = source.getClass().getName();

		if (source instanceof String) {
			String val = source.toString();
			// Only double quotes are escaped, so a"b is written as "a\"b".
			val = val.replace("\"", "\\\"");
			return String.format("\"%s\"", val);
		} 
		// A map or a collection, as a field or an element of a list, is written as its contents.
		if (source instanceof Map<?, ?>) {
			return String.format("{%s}", mapToJson((Map<?, ?>) source));
		}
		if (source instanceof Collection<?>) {
			StringBuffer items = new StringBuffer();
			for (Object item : (Collection<?>) source) {
				items.append(items.length() == 0 ? "" : ",").append(toJson(item));
			}
			return String.format("[%s]", items);
		}
		// Numbers and booleans are written bare, for example Integer 5 as 5 and Boolean true as
		// true.
		if (type.startsWith("java.lang.")) {
			return String.format("%s", source.toString());
		} else {

			Class<?> clazz = source.getClass();

			// A HashMap does not keep a fixed order, so the order of properties in the output is
			// not fixed either.
			Map<String, Object> map = new HashMap<String, Object>();

			Method[] methods = clazz.getMethods();
			for (Method item : methods) {
				String methodName = item.getName();
				if (!methodName.startsWith("get")
						&& !methodName.startsWith("is"))
					continue;
				// Object.getClass is public final, so this exact-public check leaves it out of the
				// output.
				if (item.getModifiers() != 1) // 仅接受 public属性的 get方法
					continue;

				Class<?>[] paramTypes = item.getParameterTypes();
				if (paramTypes != null && paramTypes.length > 0) {
					continue;
				}

				// getUserName gives "userName" and isActive gives "active", by lower-casing the
				// first letter after the prefix with +32.
				int startIndex = methodName.startsWith("get") ? 3 : 2;
				char ch = (char) (methodName.charAt(startIndex) + 32);
				String fieldName = ch + methodName.substring(startIndex + 1);

				Object value = item.invoke(source);

				if (value == null) {
					continue;
				}

				map.put(fieldName, value);
			}

			return String.format("{%s}", mapToJson(map));
		}
	}

	String mapToJson(Map<?, ?> map) throws Exception {
		StringBuffer buffer = new StringBuffer();

		boolean first = true;
		Set<?> keys = map.keySet();
		for (Object key : keys) {
			String name = key.toString();
			Object value = map.get(key);
			// Null map values are left out entirely rather than written as null.
			if (value == null) {
				continue;
			}

			if (first) {
				first = false;
			} else {
				buffer.append(",");
			}

			String text = toJson(value);
			buffer.append(String.format("\"%s\":%s", name, text));
		}

		return buffer.toString();
	}
	
}
