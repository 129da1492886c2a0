/*
 * Looks up an info spot by a code the user types. Tapping the find button sends the code in a GET
 * request, and a successful reply is parsed into a GameLocation that carries its game and
 * organization. That location is handed to the page listener on the UI thread. A flag blocks a
 * second request while one is outstanding.
 */
package com.fendenex.ungallery.home.widgets;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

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

public class InfoCodeWidgetFragment extends Fragment implements View.OnClickListener {
    private EditText etCode;
    /**
     * Receives the parsed location; null when the fragment was built with the no-arg constructor,
     * and results are then dropped.
     */
    PageFragment.PageListener listener;
    /**
     * True from sending a request until its completion callback runs; submits in between are
     * ignored.
     */
    boolean isLoading = false;

    // Empty constructor
    public InfoCodeWidgetFragment() {
    }

    @SuppressLint("ValidFragment")
    public InfoCodeWidgetFragment(PageFragment.PageListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_info_code, container, false);
        Utility.setupUIForHideKeyboard(rootView, getActivity());

        etCode = rootView.findViewById(R.id.et_code);
        Button btnFind = rootView.findViewById(R.id.btn_find);
        btnFind.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_find) {
            Utility.hideSoftKeyboard(getActivity());
            String strCode = etCode.getText().toString();
            // Only the empty string is skipped; whitespace-only text is not empty and is sent as
            // typed.
            if (!strCode.equals(""))
                submitCode(strCode);
        }
    }

    private void submitCode(String strCode) {
        if (strCode.equals(""))
            return;
        Utility.hideSoftKeyboard(getActivity());
        // The flag is set before the request goes out and cleared only in the completion callback,
        // so quick repeated taps send one request.
        if (isLoading) return;
        isLoading = true;
        // Uri.encode percent-escapes the code so it stays one path segment; for example "A B/1"
        // becomes "A%20B%2F1".
        String url = Globals.INFO + Uri.encode(strCode);
        ServerRequest request = new ServerRequest(getActivity());
        request.RequestGet(url, new ServerRequest.ServerRequestListener() {
            @Override
            public void onPreExecuteRequest() {

            }

            @Override
            public void onRequestCompleted(ServerResponse response) {
                // Cleared on every completion, whatever the status, so the user can submit again.
                isLoading = false;
                // Only status code 1 counts as success; any other code ends here with no listener
                // call.
                if (response.getStatus().getCode() == 1) {
                    try {
                        JSONObject jObj = new JSONObject(response.getStrJsonResponse());
                        final GameLocation location = new GameLocation();
                        location.setGameLocation(ParseUtil.parseGameLocationFromJSON(jObj));
                        Game myCollection = ParseUtil.parseGameFromJSON(jObj);
                        Organization srcOrg = ParseUtil.parseOrganizationFromJSON(jObj);
                        location.relatedInfoData = new RelatedInfoData();
                        location.relatedInfoData.setData(myCollection, srcOrg);

                        // The listener is posted to the UI thread whichever thread delivers this
                        // callback, and not called once the fragment has left its activity.
                        Utility.runOnUiThread(getActivity(), () -> {
                            if (listener != null)
                                listener.onInfoSpotSelected(location);
                        });
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the listener is not called.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
