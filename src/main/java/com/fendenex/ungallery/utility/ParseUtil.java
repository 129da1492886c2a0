/*
 * Turns the data object of a server reply into the app's models with Gson, reading the fields that
 * carry @Expose and @SerializedName. Dates use Globals.DATE_FORMAT and are written by
 * DateSerializer; locations ({"lon", "lat"}) are read by LocationDeserializer; a hint data's
 * rawData keeps its JSON object. A configuration reply holds "organization" and "credit"; an
 * info reply holds "location", "game" and "organization". A missing part gives null.
 */
package com.fendenex.ungallery.utility;

import android.location.Location;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.MyJSONObject;
import com.fendenex.ungallery.model.MyLocation;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.utility.mapping_serializer.DateSerializer;
import com.fendenex.ungallery.utility.mapping_serializer.LocationDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class ParseUtil {
    private static final LocationDeserializer LOCATION_DESERIALIZER = new LocationDeserializer();

    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setDateFormat(Globals.DATE_FORMAT)
            .registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(Location.class, LOCATION_DESERIALIZER)
            // The models hold MyLocation, so the read Location is copied into one.
            .registerTypeAdapter(MyLocation.class, (JsonDeserializer<MyLocation>) (json, type, context) -> {
                MyLocation location = new MyLocation("current");
                location.set(LOCATION_DESERIALIZER.deserialize(json, Location.class, context));
                return location;
            })
            // rawData stays a JSON object, copied key by key into a MyJSONObject.
            .registerTypeAdapter(MyJSONObject.class, (JsonDeserializer<MyJSONObject>) (json, type, context) -> {
                MyJSONObject object = new MyJSONObject();
                try {
                    object.copyFrom(new JSONObject(json.toString()));
                } catch (JSONException e) {
                    throw new JsonParseException(e);
                }
                return object;
            })
            .create();

    public static Organization parseOrganizationFromJSON(JSONObject data) {
        return parse(data, "organization", Organization.class);
    }

    public static Game parseGameFromJSON(JSONObject data) {
        return parse(data, "game", Game.class);
    }

    public static GameLocation parseGameLocationFromJSON(JSONObject data) {
        return parse(data, "location", GameLocation.class);
    }

    public static String parseCreditFromJSON(JSONObject data) {
        return data.optString("credit", "");
    }

    private static <T> T parse(JSONObject data, String key, Class<T> type) {
        JSONObject part = data.optJSONObject(key);
        return part == null ? null : GSON.fromJson(part.toString(), type);
    }
}
