/*
 * Shows a hint's HTML text, and its help text when there is any, in a WebView inside a box that
 * can be hidden. The Hint constructor stores both HTML strings and a show-by-default flag in the
 * fragment arguments. onCreateView reads them back and wires the info, help and close buttons,
 * each of which only changes currentDisplay. toggleInfoBox then applies that state to the box
 * visibility, button tints and backgrounds, and WebView content. The help button is shown only
 * while the help text is non-empty.
 */
package com.fendenex.ungallery.home.widgets;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Hint;

public class OverlayBoxWidgetFragment extends WidgetFragment {

    WebView webQuestion;
    String infoText;
    String helpText;
    ImageButton btnHelp;
    ImageButton btnInfo;
    RelativeLayout rlInfoBox;
    int currentDisplay = 1; // 0 is none, 1 is info text, 2 is help text

    /**
     * The framework recreates fragments through this empty constructor, so content then comes only
     * from the saved arguments.
     */
    public OverlayBoxWidgetFragment() {

    }

    public OverlayBoxWidgetFragment(Hint hint) {
        // Putting the content into arguments instead of fields lets it survive when the fragment
        // is recreated.
        Bundle args = new Bundle();
        args.putString("webTextContent", hint.getParsedTextAsHtml());
        args.putString("webHelpContent", hint.getParsedHelpAsHtml());
        // Auto show info box after loading hint if hint is set to show when selected.
        args.putBoolean("showContent", hint.showInfoDefault);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_widget_overlay_box, container, false);

        rlInfoBox = rootView.findViewById(R.id.rl_info_box);

        webQuestion = rootView.findViewById(R.id.web_text_display);
        webQuestion.setBackgroundColor(Color.TRANSPARENT);
        webQuestion.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webQuestion.setVisibility(View.VISIBLE);

        btnInfo = rootView.findViewById(R.id.btn_overlay_info);
        btnHelp = rootView.findViewById(R.id.btn_overlay_help);
        ImageButton btnClose = rootView.findViewById(R.id.btn_overlay_close);
        btnClose.setColorFilter(Color.argb(255, 27, 117,188));

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Info switches between 1 and 0; from the help state 2 it goes straight to 1.
                if (currentDisplay == 1) {
                    currentDisplay = 0;
                } else {
                    currentDisplay = 1;
                }
                toggleInfoBox();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help switches between 2 and 0; from the info state 1 it goes straight to 2.
                if (currentDisplay == 2) {
                    currentDisplay = 0;
                } else {
                    currentDisplay = 2;
                }
                toggleInfoBox();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDisplay = 0;
                toggleInfoBox();
            }
        });

        // Without arguments, currentDisplay keeps its initial value 1 and both text fields stay
        // null.
        if (getArguments() != null) {
            infoText = getArguments().getString("webTextContent", "");
            helpText = getArguments().getString("webHelpContent", "");
            boolean showContentDefault = getArguments().getBoolean("showContent", false);
            // When showContent is false the box starts hidden, in state 0.
            if (showContentDefault) {
                currentDisplay = 1;
            } else {
                currentDisplay = 0;
            }
        }

        // Applies the starting state before the view is returned.
        toggleInfoBox();

        return rootView;
    }

    private void toggleInfoBox() {
        // Help visibility is recomputed on every state change, not only at creation.
        if (helpText != null && !helpText.equals("")) {
            btnHelp.setVisibility(View.VISIBLE);
        } else {
            btnHelp.setVisibility(View.GONE);
        }

        switch (currentDisplay) {
            // default shares the case 1 branch, so any value other than 0 or 2 shows the info
            // text.
            case 1:
            default: {
                rlInfoBox.setVisibility(View.VISIBLE);
                btnInfo.setColorFilter(Color.argb(255, 255, 255,255));
                btnHelp.setColorFilter(Color.argb(255, 27, 117,188));
                btnInfo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background_activated, null));
                btnHelp.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
                // The info HTML is loaded again each time state 1 is applied, with a null base
                // URL.
                webQuestion.loadDataWithBaseURL(null, infoText, "text/html", "UTF-8", null);
            } break;

            case 2: {
                rlInfoBox.setVisibility(View.VISIBLE);
                btnInfo.setColorFilter(Color.argb(255, 27, 117,188));
                btnHelp.setColorFilter(Color.argb(255, 255, 255,255));
                btnInfo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
                btnHelp.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background_activated, null));
                // With empty help text nothing is loaded, and the WebView keeps the page it
                // already shows.
                if (helpText != null && !helpText.equals("")) {
                    webQuestion.loadDataWithBaseURL(null, helpText, "text/html", "UTF-8", null);
                }
            } break;

            case 0: {
                // Hiding the box leaves the WebView content as it is; reopening loads the info or
                // help HTML again.
                rlInfoBox.setVisibility(View.GONE);
                btnInfo.setColorFilter(Color.argb(255, 27, 117,188));
                btnHelp.setColorFilter(Color.argb(255, 27, 117,188));
                btnInfo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
                btnHelp.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
            } break;
        }
    }
}
