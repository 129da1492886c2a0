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
			JSONObject parsed = new JSONObject((String) in.readObject());
			for (Iterator<String> keys = parsed.keys(); keys.hasNext(); ) {
				String key = keys.next();
				put(key, parsed.get(key));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
