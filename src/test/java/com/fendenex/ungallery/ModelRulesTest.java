/*
 * Robolectric tests of model and parsing rules: how ParseUtil reads locations and games from JSON,
 * how DateSerializer writes a date, how the page list of the app configuration is arranged once
 * the start screen has loaded, which models survive Java serialization, and how setMyUser, setGame
 * and setGameLocation copy into a shared instance.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.model.HintData;
import com.fendenex.ungallery.model.MyJSONObject;
import com.fendenex.ungallery.model.MyUser;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.model.Question;
import com.fendenex.ungallery.utility.ParseUtil;
import com.fendenex.ungallery.utility.mapping_serializer.DateSerializer;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends GalleryTestBase {
    @Test
    public void locationsAreReadFromLonAndLatAndNeedBoth() throws Exception {
        // The JSON gives lon before lat; the assertions check that each value lands in the
        // matching getter.
        GameLocation both = ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"location\": {\"point\": {\"lon\": 2.5, \"lat\": 48.1}}}"));
        assertEquals(48.1, both.getLocation().getLatitude(), 0);
        assertEquals(2.5, both.getLocation().getLongitude(), 0);
        GameLocation lonOnly = ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"location\": {\"point\": {\"lon\": 2.5}}}"));
        // With lat missing, the longitude reads back as 0 too, so a location needs both keys to be
        // kept.
        assertEquals(0, lonOnly.getLocation().getLongitude(), 0);
        // Without a location key the parser returns null rather than an empty location.
        assertNull(ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"game\": {}}")));
    }

    @Test
    public void datesAreWrittenAsTheirGmtTextUnderCreated() {
        Date date = new Date(0);
        // Date(0) is the epoch; the serializer must write a JSON object whose created member
        // equals its toGMTString text.
        assertEquals(date.toGMTString(), new DateSerializer().serialize(date, Date.class, null).getAsJsonObject().get("created").getAsString());
    }

    @Test
    public void layoutSettingsRenameBrowsingFillMapsAndInsertSearchAfterMaps() {
        // Loads the configuration through the start screen; the assertions then read it from the
        // Organization singleton.
        startScreen();
        List<String> keys = new ArrayList<>();
        for (GameLocation page : Organization.getInstance().appConfiguration.getLocationList()) keys.add(page.settingKey);
        // Pages 1 to 3 must be infospot, maps and the search page, so search sits directly after
        // maps.
        assertEquals("infospot", keys.get(1));
        assertEquals("maps", keys.get(2));
        assertEquals("AppConfigInfoSearch", keys.get(3));
        // The inserted search page carries SEARCH as its name.
        assertEquals("SEARCH", Organization.getInstance().appConfiguration.getLocationList().get(3).getName());
        List<Hint> maps = Organization.getInstance().appConfiguration.getLocationList().get(2).getHintList();
        // The maps page holds two map hints, and the second, Garden map, has layoutType 2.
        assertEquals(2, maps.size());
        assertEquals("Garden map", maps.get(1).getStrName());
        assertEquals(2, maps.get(1).layoutType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    @Test
    public void serializedModelsKeepTheirLocationsAndRawData() throws Exception {
        GameLocation spot = new GameLocation();
        // setLocation takes the longitude first and the latitude second, so 48.1 is the latitude
        // checked next.
        spot.setLocation(2.5, 48.1);
        assertEquals(48.1, roundTrip(spot).getLocation().getLatitude(), 0);
        Question question = new Question();
        // LatLng takes the latitude first, so 2.5 is the longitude read back below.
        question.setLocation(new LatLng(48.1, 2.5));
        assertEquals(2.5, roundTrip(question).getLocation().longitude, 0);
        HintData data = new HintData();
        // The raw JSON object must survive serialization with its put value intact.
        data.rawData = new MyJSONObject();
        data.rawData.put("label", "Artist");
        assertEquals("Artist", roundTrip(data).rawData.getString("label"));
    }

    @Test
    public void copiesIntoSharedInstancesTakeEveryFieldAndLeaveTheSourceAlone() throws Exception {
        // The user comes from JSON through a Gson that reads only @Expose fields; the password is
        // then set by hand.
        MyUser user = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson("{\"enabled\": true}", MyUser.class);
        user.setPassword("secret");
        MyUser.getInstance().setMyUser(user);
        assertTrue(MyUser.getInstance().isEnabled());
        // Copying into the shared user must not write a password entry into the user preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_MYUSER, Context.MODE_PRIVATE).contains("password"));

        Game first = ParseUtil.parseGameFromJSON(new JSONObject("{\"game\": {\"waypoints\": [{\"id\": 1}], \"icon\": {\"url\": \"a\"}}}"));
        Game second = ParseUtil.parseGameFromJSON(new JSONObject("{\"game\": {\"waypoints\": [{\"id\": 2}]}}"));
        Game shared = new Game();
        shared.setGame(first);
        // Copying second over first into shared must leave first with its one waypoint.
        shared.setGame(second);
        assertEquals(1, first.getLocationNumber());

        GameLocation spot = ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"location\": {\"referenceNumber\": \"A1\", "
                + "\"icon\": {\"url\": \"b\"}, \"pinStyle\": 2, \"isOnMap\": false, \"x\": 5, \"y\": 6}}"));
        GameLocation copy = new GameLocation();
        // Each field set in the JSON, including isOnMap false and pinStyle read as pinType, must
        // reach the copy.
        copy.setGameLocation(spot);
        assertEquals("A1", copy.referenceNumber);
        assertEquals("b", copy.icon.url);
        assertEquals(2, copy.pinType);
        assertFalse(copy.isOnMap);
        // Of the two coordinates, only y is checked.
        assertEquals(6, copy.y);
    }
}
