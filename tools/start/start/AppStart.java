/*
 * The start: runs the app under Robolectric (its host here) against the stand-in server. It starts
 * the server from stubs/, points the app's host setting at it, launches the manifest's launcher
 * activity and follows the steps given in -Dsteps, separated by ';', the way a user's finger
 * would. After each step it prints the texts and web content shown on the screen and writes a PNG
 * of it to target/start/. Only views shown on screen are found and printed. Steps:
 *   tap:ID          click the view with that id name (in a dialog first, then the screen; of two
 *                   on the screen, the one on top)
 *   tap:ID/N        click item N of the list or grid with that id name
 *   touch:ID@X,Y    a finger tap at X,Y of that view (of an image view: X,Y in its image's pixels)
 *   type:ID=TEXT    type TEXT into the text field with that id name
 *   page:ID/N       swipe the pager with that id name to page N
 *   qr:TEXT         show a QR code holding TEXT to the camera
 *   beacons:K,K     the beacons (major.minor) now in range
 *   offline         stop the stand-in server
 *   online          start the stand-in server again on the same port
 *   back            press back
 *   wait            let the app work
 * Run: mvn -Pstart test -Dsteps="tap:btn_start;..."
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

import galleryserver.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final UUID BEACON_UUID = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    private static String base;
    private static GalleryServer server;
    private static int port;
    private Activity activity;

    static {
        try {
            server = new GalleryServer(Paths.get("stubs/galleryserver/data"));
            port = server.start(0);
            System.setProperty("ungallery.protocol", "http");
            System.setProperty("ungallery.host", "127.0.0.1");
            System.setProperty("ungallery.port", String.valueOf(port));
            base = "http://127.0.0.1:" + port + "/app/rest/";
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void run() throws Exception {
        // The audio URLs of the stand-in, as the media player of a device would find them.
        for (String name : new File("stubs/galleryserver/data/media").list()) {
            if (!name.endsWith(".wav")) continue;
            String id = name.substring(name.indexOf('-') + 1, name.indexOf('.'));
            String url = base + (name.startsWith("data-") ? "hints/hint/data/" : "hints/hint/") + id;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        follow(launch);
        show(0, "start");
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].trim().isEmpty()) continue;
            step(steps[i].trim());
            show(i + 1, steps[i].trim());
        }
    }

    private void follow(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
    }

    private void step(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length() + (step.contains(":") ? 1 : 0));
        switch (verb) {
            case "tap":
                if (arg.contains("/")) {
                    View list = find(arg.substring(0, arg.indexOf('/')));
                    int n = Integer.parseInt(arg.substring(arg.indexOf('/') + 1));
                    if (list instanceof AdapterView) {
                        AdapterView<?> adapterView = (AdapterView<?>) list;
                        View row = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
                        adapterView.performItemClick(row, n, adapterView.getItemIdAtPosition(n));
                    } else {
                        ((ViewGroup) list).getChildAt(n).performClick();
                    }
                } else {
                    find(arg).performClick();
                }
                break;
            case "touch": {
                View view = find(arg.substring(0, arg.indexOf('@')));
                String[] xy = arg.substring(arg.indexOf('@') + 1).split(",");
                float[] point = {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
                if (view instanceof ImageView) {
                    ((ImageView) view).getImageMatrix().mapPoints(point);
                    point[0] += view.getPaddingLeft();
                    point[1] += view.getPaddingTop();
                }
                int[] at = new int[2];
                view.getLocationInWindow(at);
                long now = SystemClock.uptimeMillis();
                View window = view.getRootView();
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + point[0], at[1] + point[1], 0));
                window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + point[0], at[1] + point[1], 0));
                break;
            }
            case "type":
                ((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "page":
                ((ViewPager) find(arg.substring(0, arg.indexOf('/')))).setCurrentItem(Integer.parseInt(arg.substring(arg.indexOf('/') + 1)));
                break;
            case "qr":
                QRCodeReaderView.showToCamera(arg);
                break;
            case "beacons":
                List<Beacon> beacons = new ArrayList<>();
                for (String key : arg.split(",")) {
                    String[] parts = key.trim().split("\\.");
                    beacons.add(new Beacon(BEACON_UUID, Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
                }
                BeaconManager.setBeaconsInRange(beacons);
                break;
            case "offline":
                server.stop();
                break;
            case "online":
                server.start(port);
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + step);
        }
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) follow(next);
    }

    /**
     * Lets the main looper, its clock and the app's request threads work for a while, drawing a
     * frame each time as a screen would, which is what moves scrolling pagers along.
     */
    private void settle() throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(frame);
            Thread.sleep(50);
        }
    }

    private View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) throw new IllegalArgumentException("No id " + idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? findShown(dialog.getWindow().getDecorView(), id) : null;
        if (view == null) view = findShown(activity.getWindow().getDecorView(), id);
        if (view == null) throw new IllegalArgumentException("No view " + idName + " on the screen");
        return view;
    }

    /**
     * The view with that id that is shown on screen, pages kept off screen left out; of two, the
     * one drawn on top (a widget's back button rather than the home screen's).
     */
    private static View findShown(View view, int id) {
        if (!onScreen(view)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return view.getId() == id ? view : null;
    }

    /** Shown with some area; a WebView, which has no content height here, by its parent's. */
    private static boolean onScreen(View view) {
        View measured = view instanceof WebView ? (View) view.getParent() : view;
        return view.isShown() && measured.getGlobalVisibleRect(new Rect());
    }

    private void show(int number, String step) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== step " + number + " (" + step + ") on " + activity.getClass().getSimpleName()
                + (root != activity.getWindow().getDecorView() ? " with a dialog" : "") + ":" + texts);
        File dir = new File("target/start");
        dir.mkdirs();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(dir, String.format("step-%02d.png", number));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!onScreen(view)) return;
        String text = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString();
        } else if (view instanceof WebView) {
            // Both are printed where both were loaded: the shadow does not tell which came last.
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (data != null) text = "web: " + data.data;
            if (url != null) text = (text == null ? "" : text + " ") + "web url: " + url;
        }
        if (text != null) {
            texts.append("\n   ");
            if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
                texts.append('[').append(view.getResources().getResourceEntryName(view.getId())).append("] ");
            }
            texts.append(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
