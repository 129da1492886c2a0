/*
 * A web view that plays one video hint through the video site's embed page; unloadVideo stops it
 * by leaving that page.
 */
package com.fendenex.ungallery.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class YouTubeVideoWebView extends WebView {
    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    public YouTubeVideoWebView(Context context) {
        super(context);
    }

    public YouTubeVideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadVideo(String videoId) {
        // Script is switched on before each load, because the page built below runs the player
        // inside an iframe.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        // The body margin of 0 and the iframe's 100% width and height make the player fill the
        // whole view.
        String html = "<html><body style=\"margin:0\"><iframe width=\"100%\" height=\"100%\" src=\""
                + EMBED_URL + videoId + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        // The embed address serves as the base URL of the inline page, and the null last argument
        // leaves no history URL.
        loadDataWithBaseURL(EMBED_URL, html, "text/html", "utf-8", null);
    }

    public void unloadVideo() {
        // Loading the blank page replaces the embed page and ends playback, and the view can still
        // take another loadVideo.
        loadUrl("about:blank");
    }
}
