/*
 * Scans QR codes with the back camera, takes the id that follows "tags.example/info/", requests
 * that info location from the server and passes it to the page listener. isScanning records
 * whether a scan is wanted: startScan sets it and the first accepted read clears it. onResume
 * restarts the camera only while the flag is still set, and onPause always releases the camera.
 * The reader view is put into this fragment's layout while it scans, so it has a preview surface.
 * isLoading blocks a second request while one is pending.
 */
package com.fendenex.ungallery.home.widgets;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.home.PageFragment;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.model.RelatedInfoData;
import com.fendenex.ungallery.model.ServerResponse;
import com.fendenex.ungallery.utility.ParseUtil;
import com.fendenex.ungallery.utility.ServerRequest;
import com.fendenex.ungallery.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScannerWidgetFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView mydecoderview;
    /**
     * Set by startScan and cleared by the first accepted read; onPause leaves it unchanged, so
     * onResume can restart the camera.
     */
    private boolean isScanning = false;
    /**
     * Set when a request is sent and cleared when it completes.
     */
    private boolean isLoading = false;

    PageFragment.PageListener listener;

    public QRScannerWidgetFragment() {}

    /**
     * With the empty constructor the listener stays null, and a fetched location is then not
     * delivered anywhere.
     */
    public QRScannerWidgetFragment(PageFragment.PageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_widget_qr_scanner, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isScanning) {
            startScan();
        } else {
            stopScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause, whatever the value of isScanning.
        stopScan();
    }

    public void startScan() {
        // A reader left from an earlier start is released first, so only one is in the layout.
        stopScan();
        // Get the view
        mydecoderview = new QRCodeReaderView(getContext());
        if (getView() instanceof ViewGroup) {
            ((ViewGroup) getView()).addView(mydecoderview);
        }
        mydecoderview.setOnQRCodeReadListener(this);
        // Use this function to set back camera preview
        mydecoderview.setBackCamera();
        // Start camera preview
        mydecoderview.startCamera();
        isScanning = true;
    }

    public void stopScan() {
        if (mydecoderview != null) {
            mydecoderview.stopCamera();
            mydecoderview.invalidate();
            if (mydecoderview.getParent() instanceof ViewGroup) {
                ((ViewGroup) mydecoderview.getParent()).removeView(mydecoderview);
            }
            mydecoderview = null;
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The camera is stopped on every read. The isScanning check then ignores any read that
        // arrives after the first has been accepted.
        stopScan();

        if (!isScanning) return;
        isScanning = false;

        if (text != null) {
            checkAndGetInfo(text);
        } else {
            Log.e("scanner", "No data scanned!");
        }
    }

    private void checkAndGetInfo(String qrString) {
        if (qrString.contains("tags.example/info/")) {
            int startIndex = qrString.indexOf("tags.example/info/") + 18;
            String uuidLocationString = qrString.substring(startIndex);
            // If nothing follows the marker, no code is submitted and scanning is not restarted.
            if (!uuidLocationString.equals("")) {
                submitCode(uuidLocationString);
            }
        } else {
            // A code without the marker is ignored, and scanning starts again.
            startScan();
        }
    }

    private void submitCode(String uuidString) {
        // Return if uuid string is empty
        if (uuidString.equals(""))
            return;

        Utility.hideSoftKeyboard(getActivity());

        // While a request is pending, further codes are dropped rather than queued.
        if (isLoading)
            return;
        isLoading = true;

        // The scanned id is appended after a fixed organization segment.
        String strRequest = Globals.INFO + uuidString;
        ServerRequest request = new ServerRequest(getActivity());

        request.RequestGet(strRequest, new ServerRequest.ServerRequestListener() {

            @Override
            public void onRequestCompleted(ServerResponse response) {
                // Cleared on every completion, whatever the status, so a later scan can submit
                // again.
                isLoading = false;
                // Only status code 1 is parsed; any other code ends the request with no listener
                // call.
                if (response.getStatus().getCode() == 1) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.getStrJsonResponse());

                        GameLocation location = new GameLocation();
                        location.setGameLocation(ParseUtil.parseGameLocationFromJSON(jsonObj));

                        Game game = ParseUtil.parseGameFromJSON(jsonObj);
                        Organization organization = ParseUtil.parseOrganizationFromJSON(jsonObj);
                        // Game and organization from the same response are attached to the
                        // location.
                        location.relatedInfoData = new RelatedInfoData();
                        location.relatedInfoData.setData(game, organization);

                        // The listener is called on the UI thread, and not at all once the
                        // fragment has left its activity.
                        Utility.runOnUiThread(getActivity(), () -> {
                            if (listener != null) {
                                listener.onInfoSpotSelected(location);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPreExecuteRequest() {

            }
        });
    }
}
