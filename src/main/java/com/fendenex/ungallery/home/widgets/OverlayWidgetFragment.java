/*
 * Shows a hint's HTML info text or help text in a WebView that is always visible, switched by two
 * buttons; unlike the box variant there is no hidden state. The Hint constructor saves both
 * strings as fragment arguments. onCreateView reads them back, and every button tap flips
 * currentDisplay and calls toggleInfoBox, which sets the tints, backgrounds and loaded HTML. When
 * the help text is empty, the help button is hidden and the state is forced back to info.
 */
package com.fendenex.ungallery.home.widgets;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.Hint;

public class OverlayWidgetFragment extends WidgetFragment {

    WebView webQuestion;
    String infoText;
    String helpText;
    ImageButton btnHelp;
    ImageButton btnInfo;
    int currentDisplay = 1; // 1 is info text, 2 is help text

    public OverlayWidgetFragment() {

    }

    /**
     * Content goes into arguments so the fragment can be rebuilt through the empty constructor.
     */
    public OverlayWidgetFragment(Hint hint) {
        Bundle args = new Bundle();
        args.putString("webTextContent", hint.getParsedTextAsHtml());
        args.putString("webHelpContent", hint.getParsedHelpAsHtml());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_widget_overlay, container, false);

        webQuestion = rootView.findViewById(R.id.web_text_display);
        webQuestion.setBackgroundColor(Color.TRANSPARENT);
        webQuestion.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webQuestion.setVisibility(View.VISIBLE);

        btnInfo = rootView.findViewById(R.id.btn_overlay_info);
        btnHelp = rootView.findViewById(R.id.btn_overlay_help);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons flip between the two states, so tapping info while info is shown
                // switches to help.
                if (currentDisplay == 1) {
                    currentDisplay = 2;
                } else {
                    currentDisplay = 1;
                }
                toggleInfoBox();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentDisplay == 2) {
                    currentDisplay = 1;
                } else {
                    currentDisplay = 2;
                }
                toggleInfoBox();
            }
        });

        // getString has no default here, so a missing key yields null; toggleInfoBox treats null
        // help text as empty.
        infoText = (getArguments() != null) ? getArguments().getString("webTextContent") : "";
        helpText = (getArguments() != null) ? getArguments().getString("webHelpContent") : "";
        toggleInfoBox();
        return rootView;
    }

    private void toggleInfoBox() {
        if (helpText != null && !helpText.equals("")) {
            btnHelp.setVisibility(View.VISIBLE);
        } else {
            btnHelp.setVisibility(View.GONE);
            // Example: with empty help text, tapping info sets the state to 2, and this line
            // resets it to 1 on the same call, so info stays shown.
            currentDisplay = 1;
        }

        if (currentDisplay == 2) {
            btnInfo.setColorFilter(Color.argb(255, 27, 117,188));
            btnHelp.setColorFilter(Color.argb(255, 255, 255,255));
            btnInfo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
            btnHelp.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background_activated, null));
            if (helpText != null && !helpText.equals("")) {
                webQuestion.loadDataWithBaseURL(null, helpText, "text/html", "UTF-8", null);
            }
        } else {
            btnInfo.setColorFilter(Color.argb(255, 255, 255,255));
            btnHelp.setColorFilter(Color.argb(255, 27, 117,188));
            btnInfo.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background_activated, null));
            btnHelp.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.mini_button_background, null));
            // Reached for state 1 and for any other value except 2.
            webQuestion.loadDataWithBaseURL(null, infoText, "text/html", "UTF-8", null);
        }
    }
}
