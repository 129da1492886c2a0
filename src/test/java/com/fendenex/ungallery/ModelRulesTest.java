package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.utility.ParseUtil;
import com.fendenex.ungallery.utility.mapping_serializer.DateSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends GalleryTestBase {
    @Test
    public void locationsAreReadFromLonAndLatAndNeedBoth() throws Exception {
        GameLocation both = ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"location\": {\"point\": {\"lon\": 2.5, \"lat\": 48.1}}}"));
        assertEquals(48.1, both.getLocation().getLatitude(), 0);
        assertEquals(2.5, both.getLocation().getLongitude(), 0);
        GameLocation lonOnly = ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"location\": {\"point\": {\"lon\": 2.5}}}"));
        assertEquals(0, lonOnly.getLocation().getLongitude(), 0);
        assertNull(ParseUtil.parseGameLocationFromJSON(new JSONObject("{\"game\": {}}")));
    }

    @Test
    public void datesAreWrittenAsTheirGmtTextUnderCreated() {
        Date date = new Date(0);
        assertEquals(date.toGMTString(), new DateSerializer().serialize(date, Date.class, null).getAsJsonObject().get("created").getAsString());
    }

    @Test
    public void layoutSettingsRenameBrowsingFillMapsAndInsertSearchAfterMaps() {
        startScreen();
        List<String> keys = new ArrayList<>();
        for (GameLocation page : Organization.getInstance().appConfiguration.getLocationList()) keys.add(page.settingKey);
        assertEquals("infospot", keys.get(1));
        assertEquals("maps", keys.get(2));
        assertEquals("AppConfigInfoSearch", keys.get(3));
        assertEquals("SEARCH", Organization.getInstance().appConfiguration.getLocationList().get(3).getName());
        List<Hint> maps = Organization.getInstance().appConfiguration.getLocationList().get(2).getHintList();
        assertEquals(2, maps.size());
        assertEquals("Garden map", maps.get(1).getStrName());
        assertEquals(2, maps.get(1).layoutType);
    }
}
