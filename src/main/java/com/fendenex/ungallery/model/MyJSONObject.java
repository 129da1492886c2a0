/*
 * Adds Serializable to JSONObject so that HintData.rawData can be declared with this type.
 */
package com.fendenex.ungallery.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MyJSONObject extends JSONObject implements Serializable {
}
