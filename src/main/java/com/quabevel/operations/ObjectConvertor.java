/*
 * Thin generic wrapper over Gson that builds a new Gson on every call, so it keeps no state
 * between conversions.
 */
package com.quabevel.operations;

import com.google.gson.Gson;

/**
 * Turns a JSON text into an object of the given class with Gson. Empty text gives null; text that
 * is not JSON of that shape throws Gson's JsonSyntaxException.
 */
public class ObjectConvertor<T> {

	public T getClassObject(String json, Class<T> classOfT) {
		return new Gson().fromJson(json, classOfT);
	}

}
