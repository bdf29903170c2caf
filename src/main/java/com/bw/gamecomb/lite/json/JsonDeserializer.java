/*
 * Builds objects from JSON text by reflection. fromJson parses the text and passes the root object
 * and the class name to convertValue, which picks a conversion by substrings of the lower-cased
 * type name. Numbers, strings and booleans are parsed from the node's text; any other class is
 * created with its no-argument constructor and filled through its public one-argument setters,
 * recursing for nested objects. Setters taking a Map, Hashtable, List or Vector get a new
 * container filled by fillMap or fillList, which convert each element using the generic argument
 * that extractGenericArg takes from the setter's parameter type.
 */
package com.bw.gamecomb.lite.json;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonDeserializer {

	/**
	 * 转换json数据
	 * 
	 * @param node
	 *            值
	 * @param type
	 *            类型名称
	 * @return 转换后的对象
	 * @throws Exception
	 */
	Object convertValue(Object node, String type) throws Exception {
		if (node == null) {
			return null;
		}

		String lowerName = type.toLowerCase();
		String fieldValue = node.toString();

		// The checks are substring matches tried in this order, so any type name containing "int",
		// such as "int" or "java.lang.Integer", is parsed as an Integer before the later checks
		// run.
		if (lowerName.contains("int")) {
			// An org.json null node prints as "null", so a JSON null becomes a Java null instead
			// of a parse error.
			if (fieldValue.equalsIgnoreCase("null")) {
				return null;
			} else {
				return Integer.valueOf(fieldValue);
			}
		} else if (lowerName.contains("long")) {
			if (fieldValue.equalsIgnoreCase("null")) {
				return null;
			} else {
				return Long.valueOf(fieldValue);
			}
		} else if (lowerName.contains("float")) {
			if (fieldValue.equalsIgnoreCase("null")) {
				return null;
			} else {
				return Float.valueOf(fieldValue);
			}
		} else if (lowerName.contains("double")) {
			if (fieldValue.equalsIgnoreCase("null")) {
				return null;
			} else {
				return Double.valueOf(fieldValue);
			}
		} else if (lowerName.contains("string")) {
			// Any node is accepted here by its text, so a JSON number 5 gives the string "5".
			return fieldValue;
		} else if (lowerName.contains("boolean")) {
			if (fieldValue.equalsIgnoreCase("null")) {
				return null;
			} else {
				return Boolean.valueOf(fieldValue);
			}
		} else if (lowerName.startsWith("java.lang.")) {
			throw new IllegalArgumentException("!!!Unsupported java type: "
					+ type);
		} else // object
		{
			if (!(node instanceof JSONObject)) {
				throw new IllegalArgumentException(
						"!!!Unsupported object type: " + type);
			}

			JSONObject jobj = (JSONObject) node;

			// 使用反射
			Class<?> clazz = Class.forName(type);
			// The class needs an accessible no-argument constructor; otherwise newInstance throws.
			Object instance = clazz.newInstance();

			Method[] methods = clazz.getMethods();
			for (Method item : methods) {
				String name = item.getName();
				// A modifier value of exactly 1 means public alone, so static, final or
				// synchronized setters are skipped as well.
				if (!name.startsWith("set") || item.getModifiers() != 1) // public
																		// 非静态成员
					continue;

				Class<?> returnType = item.getReturnType();
				Type[] params = item.getGenericParameterTypes();
				if (!(returnType.equals(Void.class) || returnType
						.equals(Void.TYPE)))
					continue;
				if (params.length != 1)
					continue;

				Type param = params[0];
				String paramType;
				// Builds readable type text such as "java.util.List<com.x.Item>" so that the
				// container checks and extractGenericArg can work on plain strings.
				if (param instanceof Class<?>) {
					paramType = ((Class<?>) param).getName();
				} else if (param instanceof ParameterizedType) {
					ParameterizedType parameterized = (ParameterizedType) param;

					StringBuffer buffer = new StringBuffer();
					buffer.append("<");

					boolean first = true;
					Type[] types = parameterized.getActualTypeArguments();
					for (Type element : types) {
						if (first) {
							first = false;
						} else {
							buffer.append(", ");
						}
						buffer.append(typeToName(element));
					}
					buffer.append(">");

					paramType = typeToName(parameterized.getRawType()) + buffer.toString();
				} else {
					paramType = param.toString();
				}
				String genericArg = extractGenericArg(paramType);

				// Adding 32 lower-cases an ASCII capital: setUserName gives 'U' + 32 = 'u' and the
				// key "userName".
				char ch = (char) (name.charAt(3) + 32);
				String fieldName = ch + name.substring(4);

				if (!jobj.has(fieldName)) {
					continue;
				}
				Object fieldText = jobj.get(fieldName);

				String lowerType = paramType.toLowerCase();
				// The container kind is chosen by substring of the full parameter type text, in
				// the order map, hashtable, list, vector.
				if (lowerType.contains("map")) {
					Map<Object, Object> map = new HashMap<Object, Object>();
					JSONObject tmp = jobj.getJSONObject(fieldName);
					fillMap(map, tmp, genericArg);
					item.invoke(instance, map);
				} else if (lowerType.contains("hashtable")) {
					Map<Object, Object> map = new Hashtable<Object, Object>();
					JSONObject tmp = jobj.getJSONObject(fieldName);
					fillMap(map, tmp, genericArg);
					item.invoke(instance, map);
				} else if (lowerType.contains("list")) {
					List<Object> list = new ArrayList<Object>();
					JSONArray tmp = jobj.getJSONArray(fieldName);
					fillList(list, tmp, genericArg);
					item.invoke(instance, list);
				} else if (lowerType.contains("vector")) {
					List<Object> list = new Vector<Object>();
					JSONArray tmp = jobj.getJSONArray(fieldName);
					fillList(list, tmp, genericArg);
					item.invoke(instance, list);
				} else {
					Object value = convertValue(fieldText, paramType);
					// A null result, such as a JSON null for a number, skips the setter and leaves
					// the field at its constructor value.
					if (value != null) {
						item.invoke(instance, value);
					}
				}
			}

			return instance;
		}
	}

	public Object fromJson(String jsonText, Class classType) throws Exception {
		JSONObject jsonObj = new JSONObject(jsonText);
		return convertValue(jsonObj, classType.getName());
	}

	/**
	 * Returns the text between the first '<' and the next '>', or its last comma-separated part.
	 * For example, "java.util.Map<java.lang.String, com.x.Item>" gives "com.x.Item", the map's
	 * value type; it returns null when there are no brackets.
	 */
	String extractGenericArg(String text) {
		int index0 = text.indexOf("<");
		if (index0 == -1) {
			return null;
		}
		int index1 = text.indexOf(">", index0 + 1);
		if (index1 == -1) {
			return null;
		}

		String str = text.substring(index0 + 1, index1);
		if (!str.contains(",")) {
			return str;
		}

		int idx = str.lastIndexOf(",");
		return str.substring(idx + 1).trim();
	}

	/**
	 * Class values give their binary name, which suits Class.forName; other Type kinds fall back
	 * to toString.
	 */
	String typeToName(Type val) {
		if (val instanceof Class<?>) {
			return ((Class<?>) val).getName();
		}
		return val.toString();
	}

	void fillList(List<Object> list, JSONArray array, String type)
			throws Exception {
		// Elements keep their array order and are all converted with the one element type.
		for (int i = 0; i < array.length(); i++) {
			Object node = array.get(i);
			list.add(convertValue(node, type));
		}
	}

	void fillMap(Map<Object, Object> map, JSONObject jobj, String type)
			throws Exception {
		// Keys stay as strings; only the values are converted, using the value type.
		Iterator<String> keyiter = jobj.keys();
		while (keyiter.hasNext()) {
			String name = keyiter.next();
			Object value = jobj.get(name);
			Object fieldInstance = convertValue(value, type);
			map.put(name, fieldInstance);
		}
	}

}
