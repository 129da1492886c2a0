/*
 * Drives the home screen's jobs end to end against the server from GalleryTestBase: typed info
 * codes, QR scans, ranged beacons, the two home menus, info search, and answers that come after
 * the screen is gone. Scans and beacons are fed through QRCodeReaderView.showToCamera and
 * BeaconManager.setBeaconsInRange, whose state outlives a test, so beacon tests clear the range
 * when they end. The pager pages used are 3 for search, 4 for code entry, 5 for the QR scanner and
 * 6 for beacons.
 */
package com.fendenex.ungallery;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.fendenex.ungallery.home.HomeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends GalleryTestBase {
    @Test
    public void infoCodeLeadsToItsInfoSpotAndUnknownCodeStays() {
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.infospot_content_pager);
        pager.setCurrentItem(4);
        waitFor(() -> home.findViewById(R.id.et_code) != null);
        EditText code = home.findViewById(R.id.et_code);
        code.setText("ZZ9");
        home.findViewById(R.id.btn_find).performClick();
        long until = System.currentTimeMillis() + 1000;
        // No view change marks that an unknown code led nowhere, so a fixed second gives the
        // request for ZZ9 time to come back before the page is checked.
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(4, pager.getCurrentItem());
        code.setText("A1");
        home.findViewById(R.id.btn_find).performClick();
        waitFor(() -> shows(home, "Sunflowers"));
        // A1 names Sunflowers, and the pager moves to page 1 to show it.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void qrCodeLeadsToItsInfoSpot() {
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.infospot_content_pager);
        pager.setCurrentItem(5);
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        // The scanned text is a URL ending in the info spot code B1, which leads to Bronze Horse.
        QRCodeReaderView.showToCamera("https://tags.example/info/B1");
        waitFor(() -> shows(home, "Bronze Horse"));
    }

    @Test
    public void rangedBeaconsAreNamedAndATapOpensTheirInfoSpot() {
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.infospot_content_pager);
        pager.setCurrentItem(6);
        UUID uuid = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
        BeaconManager.setBeaconsInRange(Arrays.asList(
                new Beacon(uuid, 100, 2), new Beacon(uuid, 100, 9), new Beacon(UUID.randomUUID(), 100, 1)));
        waitFor(() -> {
            ListView list = home.findViewById(R.id.lv_beacon_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        ListView list = home.findViewById(R.id.lv_beacon_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shows(home, "Bronze Horse"));
        // Clears the range so later tests start with no beacons.
        BeaconManager.setBeaconsInRange(Arrays.asList());
    }

    @Test
    public void scannersStopWhenTheirPageIsLeftAndBeaconsRangeAgainAfterAPause() {
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.infospot_content_pager);
        pager.setCurrentItem(6);
        waitFor(() -> home.findViewById(R.id.lv_beacon_list) != null);
        ListView list = home.findViewById(R.id.lv_beacon_list);
        // Pausing and resuming on the beacon page must start ranging again, which the single row
        // below proves.
        controller.pause().resume();
        UUID uuid = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
        BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon(uuid, 100, 2)));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        pager.setCurrentItem(5);
        // This update comes while the beacon page is not current, and the list must still hold one
        // row at the end.
        BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon(uuid, 100, 2), new Beacon(uuid, 100, 3)));
        pager.setCurrentItem(4);
        // A scan shown from the code page must not navigate, since the QR page has been left.
        QRCodeReaderView.showToCamera("https://tags.example/info/B1");
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(1, list.getAdapter().getCount());
        BeaconManager.setBeaconsInRange(Arrays.asList());
    }

    /**
     * Takes the server's port: the first request for the path is held until the returned runnable
     * answers it with a found location; every other request gets a 404.
     */
    private static Runnable holdRequest(String path, CountDownLatch held) throws IOException {
        // The server is stopped to free its port, so the app's host setting now reaches this
        // socket instead.
        server.stop();
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        AtomicReference<Socket> pending = new AtomicReference<>();
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    String line = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                    // The first matching request is kept open without a reply, and the latch tells
                    // the test that the app is now waiting on it.
                    if (pending.get() == null && line != null && line.contains(path)) {
                        pending.set(client);
                        held.countDown();
                    } else {
                        // Any other request, such as a beacon lookup made during the QR round,
                        // gets an empty 404, which ServerRequest turns into an error status.
                        client.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                        client.close();
                    }
                }
            } catch (IOException closed) {
                // the socket is closed once the answer is sent
            }
        });
        accept.start();
        return () -> {
            try {
                // The held request gets a success reply holding a location and a beacon name under
                // "100.1", so the app has real data to act on after its screen is gone.
                byte[] body = ("{\"status\": {\"code\": 1, \"message\": \"\"}, \"data\": {\"location\": {\"id\": 1, \"name\": \"X\"},"
                        + " \"beacons\": {\"100.1\": {\"name\": \"X\"}}}}").getBytes(StandardCharsets.UTF_8);
                OutputStream out = pending.get().getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                pending.get().close();
                // Closing the server socket makes the blocked accept throw, which ends the accept
                // thread; the thread is joined before the server takes the port back for later
                // tests.
                socket.close();
                accept.join();
                server.start(port);
            } catch (IOException | InterruptedException e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void answersThatArriveAfterTheHomeScreenClosedAreDropped() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The request callbacks run on worker threads, so a crash there would not fail the test;
        // the default handler collects such crashes for the check at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (int page : new int[] {5, 6}) {
                ActivityController<HomeActivity> controller = homeController();
                ViewPager pager = controller.get().findViewById(R.id.infospot_content_pager);
                pager.setCurrentItem(page);
                // A condition that holds at once just idles the main looper one time, so the page
                // switch takes effect.
                waitFor(() -> true);
                CountDownLatch held = new CountDownLatch(1);
                // On page 5 the QR lookup of B1 is held, on page 6 the beacon lookup; both a scan
                // and a beacon are fed each time, so the current page's scanner sends its request.
                Runnable answer = holdRequest(page == 5 ? "/info/B1" : "/info/beacons", held);
                QRCodeReaderView.showToCamera("https://tags.example/info/B1");
                BeaconManager.setBeaconsInRange(Arrays.asList(new Beacon(UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), 100, 1)));
                waitFor(() -> held.getCount() == 0);
                // The home screen is destroyed while its request is still unanswered, and only
                // then is the answer sent.
                controller.pause().stop().destroy();
                answer.run();
                long until = System.currentTimeMillis() + 500;
                // Half a second gives the late answer time to reach its callback.
                waitFor(() -> System.currentTimeMillis() > until);
                BeaconManager.setBeaconsInRange(Arrays.asList());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void homeMenuSelectsPagesAndTheirHints() {
        HomeActivity home = openHome();
        TextView page = home.findViewById(R.id.tv_page_title);
        TextView hint = home.findViewById(R.id.tv_widget_title);
        // The second menu lists pages: item 2 is the maps page, shown at pager position 2; then
        // item 0 and the first menu's item 2 pick the welcome page's third hint.
        tapMenu(home, R.id.new_gameplay_second_menu, 2);
        assertEquals("MAPS", page.getText().toString());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.infospot_content_pager)).getCurrentItem());
        tapMenu(home, R.id.new_gameplay_second_menu, 0);
        tapMenu(home, R.id.new_gameplay_first_menu, 2);
        assertEquals("WELCOME", page.getText().toString());
        assertEquals("OPENING HOURS", hint.getText().toString());
    }

    @Test
    public void infoSearchFiltersShowsAllWhenClearedAndOpensThePick() {
        HomeActivity home = openHome();
        tapMenu(home, R.id.new_gameplay_second_menu, 3);
        View search = pagerItem(home.getSupportFragmentManager(), R.id.infospot_content_pager, 3).getView();
        EditText text = search.findViewById(R.id.et_search);
        ListView list = search.findViewById(R.id.lv_infospot);
        // The search page lists four info spots once loaded; a filter narrows the list, an empty
        // filter shows all four again, and tapping the one match opens it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        text.setText("horse");
        waitFor(() -> list.getAdapter().getCount() == 1);
        text.setText("");
        waitFor(() -> list.getAdapter().getCount() == 4);
        text.setText("sun");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitFor(() -> shows(home, "Sunflowers"));
    }
}
