/*
 * Robolectric test that the start screen loads the organization, City Gallery in the test data,
 * and that its start button yields an intent for HomeActivity from which a home screen can be
 * built.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.model.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends GalleryTestBase {
    @Test
    public void loadsOrganizationAndOpensHome() {
        StartActivity activity = startScreen();
        assertEquals("City Gallery", Organization.getInstance().mainGame.strGameName);
        activity.findViewById(R.id.btn_start).performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // try-with-resources closes the controller, ending the home activity's lifecycle once the
        // check is done.
        try (ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup()) {
            assertNotNull(home.get());
        }
    }
}
