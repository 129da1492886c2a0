/*
 * One keyed data entry of a hint, read from JSON through Gson, carrying text, URL, raw JSON,
 * parsed text, an icon and an optional definition; getType turns the definition's type text into
 * one of three data codes.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HintData implements Serializable {
	@Expose
	@SerializedName("id")
	public String dataId = "";
	@Expose
	@SerializedName("data")
	public String data = "";
	@Expose
	@SerializedName("url")
	public String url = "";
	@Expose
	@SerializedName("key")
	public String key = "";
	@Expose
	@SerializedName("type")
	public String type = "";
	@Expose
	@SerializedName("def")
	public HintDefinition def;
	@Expose
	@SerializedName("rawData")
	public MyJSONObject rawData;
	@Expose
	@SerializedName("parsedData")
	public String parsedData = "";
	@Expose
	@SerializedName("icon")
	public Icon icon;

	public static final int DATA_TYPE_TEXT = 0;
	public static final int DATA_TYPE_IMAGE = 1;
	public static final int DATA_TYPE_AUDIO = 2;

	public int getType() {
		// No definition gives -1; "image" gives 1, "audio" gives 2, and any other type text, such
		// as "text", gives 0.
		if (this.def == null) {
			return -1;
		}
		else if (this.def.type.equals("image")) {
			return DATA_TYPE_IMAGE;
		}
		else if (this.def.type.equals("audio")) {
			return DATA_TYPE_AUDIO;
		}
		else
		{
			return DATA_TYPE_TEXT;
		}
	}
}
