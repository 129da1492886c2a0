/*
 * Builds an Android Location with provider name "current" from a JSON object. Coordinates are
 * copied only when both fields are present; otherwise the returned Location keeps its default zero
 * latitude and longitude.
 */
package com.fendenex.ungallery.utility.mapping_serializer;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializes a location from an object with "lon" and "lat" fields.
 */
public class LocationDeserializer implements JsonDeserializer<Location> {

    @Override
    public Location deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws when the element is not a JSON object, so arrays or bare
        // primitives fail here rather than yielding an empty Location.
        final JsonObject data = json.getAsJsonObject();
        final Location result = new Location("current");
        if (data.getAsJsonPrimitive("lon") != null
                && data.getAsJsonPrimitive("lat") != null) {
            result.setLongitude(data.getAsJsonPrimitive("lon").getAsDouble());
            result.setLatitude(data.getAsJsonPrimitive("lat").getAsDouble());
        }

        return result;
    }
}
