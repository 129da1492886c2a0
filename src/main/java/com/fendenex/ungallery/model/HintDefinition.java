/*
 * Describes one hint data field as read from JSON: key, display label, type text and status;
 * HintData.getType reads the type text.
 */
package com.fendenex.ungallery.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HintDefinition implements Serializable {
	@Expose
	@SerializedName("key")
	public String key = "";
	@Expose
	@SerializedName("label")
	public String label = "";
	@Expose
	@SerializedName("type")
	public String type = "";
	@Expose
	@SerializedName("status")
	public int status;
}
