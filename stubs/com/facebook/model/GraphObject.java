package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's GraphObject: a typed view over a JSONObject. The
 * Factory gives a Proxy whose getX()/setX(v) read and write key "x" (camel case as "a_b"); a
 * graph object is stored as its inner JSON and read back as a proxy of the getter's type.
 */
public interface GraphObject {

	JSONObject getInnerJSONObject();

	final class Factory {

		public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
			return create(new JSONObject(), graphObjectClass);
		}

		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
					new Class<?>[] { graphObjectClass }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					return _invoke(json, proxy, method, args);
				}
			}));
		}

		private static Object _invoke(JSONObject json, Object proxy, Method method, Object[] args) throws Exception {
			String name = method.getName();
			int argc = (args == null ? 0 : args.length);
			if (method.getDeclaringClass() == Object.class) {
				if (name.equals("equals"))
					return proxy == args[0];
				return (name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : json.toString());
			}
			if (name.equals("getInnerJSONObject"))
				return json;
			String key = name.substring(3).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
			if (name.startsWith("set") && argc == 1) {
				json.put(key, (args[0] instanceof GraphObject ? ((GraphObject) args[0]).getInnerJSONObject() : args[0]));
				return null;
			}
			if (name.startsWith("get") && argc == 0) {
				Object value = json.opt(key);
				Class<?> type = method.getReturnType();
				if (value instanceof JSONObject && GraphObject.class.isAssignableFrom(type))
					return create((JSONObject) value, type.asSubclass(GraphObject.class));
				if (value == null || value == JSONObject.NULL)
					return null;
				return (type == String.class ? value.toString() : value);
			}
			throw new UnsupportedOperationException(name);
		}

		private Factory() {
		}
	}
}
