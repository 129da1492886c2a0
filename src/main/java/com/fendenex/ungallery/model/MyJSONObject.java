/*
 * Adds Serializable to JSONObject so that HintData.rawData can be declared with this type.
 * JSONObject itself is not Serializable, so the entries are written as JSON text and put back key
 * by key when read.
 */
package com.fendenex.ungallery.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONObject extends JSONObject implements Serializable {
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			copyFrom(new JSONObject((String) in.readObject()));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Puts every entry of source into this object.
	 */
	public void copyFrom(JSONObject source) throws JSONException {
		for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
			String key = keys.next();
			put(key, source.get(key));
		}
	}
}
