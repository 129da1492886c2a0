/*
 * Serializes a Date as a JSON object with a single "created" property that holds the date's GMT
 * text from Date.toGMTString, instead of Gson's default date form.
 */
package com.fendenex.ungallery.utility.mapping_serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject result = new JsonObject();

        result.addProperty("created", src.toGMTString());
        return result;
    }
}
