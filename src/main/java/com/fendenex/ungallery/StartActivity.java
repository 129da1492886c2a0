/*
 * Start screen that downloads the organisation's gallery configuration for the selected language
 * and enables the start button once that data is parsed. onResume begins the load, and a tap on
 * the start button or on the current language retries it. The isLoading flag lets only one request
 * run at a time, and the isDataLoaded flag stops further loads once parsing succeeds. A successful
 * load fills the shared Organization instance and the credit HTML, and the start button then opens
 * HomeActivity. Choosing another language stores it, switches the resource locale and relaunches
 * this screen, so the load runs again in that language.
 */
package com.fendenex.ungallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendenex.ungallery.home.HomeActivity;
import com.fendenex.ungallery.model.CustomActionBarActivity;
import com.fendenex.ungallery.model.Language;
import com.fendenex.ungallery.model.LanguageManager;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.model.ServerResponse;
import com.fendenex.ungallery.utility.FontsOverride;
import com.fendenex.ungallery.utility.ParseUtil;
import com.fendenex.ungallery.utility.ServerRequest;
import com.fendenex.ungallery.utility.Utility;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends CustomActionBarActivity {
    private final Organization organization = Organization.getInstance();
    ImageButton btnStart;

    /**
     * Becomes true only after a response has been fully parsed; while false, resume and taps retry
     * the load.
     */
    private boolean isDataLoaded = false; //check on loading data for gallery
    /**
     * Keeps overlapping requests from starting; it is cleared on both the error path and the
     * completion path.
     */
    private boolean isLoading = false;
    /**
     * Index into languageManager's list; it selects the ?ln= value sent to the server and the
     * highlighted grid cell.
     */
    private int currentLangIndex = 0;
    private LanguageManager languageManager;

    private TextView tvUnavailableLang;
    private String creditContent;
    private CreditDialog creditDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);

        /*************** load custom fonts into textviews ****************/
        TextView tvWelcome = findViewById(R.id.tv_welcome);
        TextView tvUnTour = findViewById(R.id.tv_un);
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvUnavailableLang = findViewById(R.id.tv_unavailable_lang);
        FontsOverride.setFontArvo(tvWelcome, this);
        FontsOverride.setFontOswald(tvUnTour, this);
        FontsOverride.setFontArvo(tvDesc, this);
        /******************************************************************/

        /********** Initialize Start button and set on click listener *******/
        btnStart = findViewById(R.id.btn_start);
        // Only the tint changes, so the button stays clickable; a tap before data arrives goes to
        // startGallery, which retries the load instead of navigating.
        setStartButtonEnabled(false);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGallery();
            }
        });
        /******************************************************************/

        /************ Initialize Language Gridview and Controller **********/
        languageManager = new LanguageManager(this);
        Locale currentLocale = getApplicationContext().getResources().getConfiguration().locale;
        // The device language is matched by its three-letter ISO 639-2 code, while requests and
        // stored preferences use the language's shortCode.
        String langCode = currentLocale.getISO3Language();
        Log.i("language", "Current language code is " + langCode);
        currentLangIndex = languageManager.indexOfLanguage(langCode);
        if (currentLangIndex == -1) currentLangIndex = 0; //if current locale is not in list

        GridView gvLanguageList = findViewById(R.id.gv_language_list);
        LanguageListController controller = new LanguageListController();
        if (gvLanguageList != null) {
            gvLanguageList.setAdapter(controller);
            gvLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping another language relaunches the screen in that language; tapping the
                    // current one only retries a load that has not succeeded yet.
                    if (position != currentLangIndex) {
                        setLocale(position);
                    } else if (isDataLoaded == false){
                        loadDataForGallery();
                    }
                }
            });
        }
        /******************************************************************/

        // Initialize infospot logo; text and its action
        LinearLayout llCreditView = findViewById(R.id.ll_credit_view);
        TextView tvInfospot = findViewById(R.id.tv_infospot);
        ImageView ivInfospot = findViewById(R.id.iv_infospot);
        tvInfospot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCredit();
            }
        });

        ivInfospot.setOnClickListener(v -> showCredit());

        llCreditView.setOnClickListener(view -> showCredit());

        // Hide action bar
        setActionBarHidden(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume until a load succeeds, so a failed request is retried when the user
        // comes back to the screen.
        if (isDataLoaded == false) {
            loadDataForGallery();
        }
    }

    private void loadDataForGallery() {
        if (isLoading) return;
        isLoading = true;
        Utility.hideSoftKeyboard(this);

        // With a shortCode of en, for example, the query is GALLERY_PATH followed by ?ln=en.
        String url = Globals.GALLERY_PATH + "?ln=" + languageManager.getLanguageAtIndex(currentLangIndex).shortCode;
        new ServerRequest(this).RequestGet(url, new ServerRequest.ServerRequestListener() {
            @Override
            public void onPreExecuteRequest() {
                showProgressDialog(getString(R.string.GENERAL_LOADING));
            }

            @Override
            public void onRequestCompleted(final ServerResponse rep) {
                // Code 1 means success and 2 means the language is unavailable; both go on to
                // parse the response, and any other code stops here.
                int code = rep.getStatus().getCode();

                // Error: anything other than success (1) or unavailable language (2)
                if (code != 1 && code != 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(getString(R.string.GENERAL_ERROR), rep.getStatus().getMessage());
                        }
                    });
                    // isDataLoaded stays false here, so the next resume or tap sends the request
                    // again.
                    dismissProgressDialog();
                    isLoading = false;
                    return;
                } else if(code == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvUnavailableLang.setText(rep.getStatus().getMessage());
                        }
                    });
                }

                if(rep.getStatus().getCode() == 1) {
                    // Clears any unavailable-language message left from an earlier response.
                    runOnUiThread(() -> tvUnavailableLang.setText(""));
                }

                try {
                    JSONObject response = new JSONObject(rep.getStrJsonResponse());
                    // requireNonNull fails immediately if no organisation could be parsed, before
                    // the singleton is changed; that failure is handled like a JSONException.
                    organization.setOrganization(Objects.requireNonNull(ParseUtil.parseOrganizationFromJSON(response)));
                    creditContent = ParseUtil.parseCreditFromJSON(response);
                    organization.extractDataFromLayoutSettings();
                    // Set only after the organisation, the credit and the layout settings have all
                    // been processed; a failed parse skips this, which leaves loading retryable.
                    isDataLoaded = true;
                    runOnUiThread(() -> {
                        // enable start button
                        setStartButtonEnabled(true);
                    });
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> showMessage(getString(R.string.GENERAL_ERROR), getString(R.string.GENERAL_BAD_DATA)));
                }
                // Runs after both a successful parse and a failed one, so the progress dialog
                // always closes and loading can start again.
                dismissProgressDialog();
                isLoading = false;
            }
        });
    }

    /**
     * Start gallery to visit artworks
     */
    private void startGallery() {
        // The start button works as a retry until data exists, so a tap never opens HomeActivity
        // without a loaded organisation.
        if(isDataLoaded == false) {
            loadDataForGallery();
            return;
        }

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * On language change
     * @param langIndex index of the selected language; falls back to 0 when out of range
     */
    private void setLocale(int langIndex) {
         // Out-of-range indexes fall back to the first language; for example, index 5 with three
         // languages becomes 0.
         if (langIndex < 0 || langIndex >= languageManager.getLanguages().size())
             langIndex = 0;
         currentLangIndex = langIndex;
         Language lang = languageManager.getLanguageAtIndex(langIndex);
         Log.i("grim", "Language changed: " + lang.code);
         // The short code is saved under languageCode in the PREFS_MYUSER preferences, so it is
         // kept after this screen closes.
         SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(Globals.PREFS_MYUSER, MODE_PRIVATE);
         SharedPreferences.Editor editor = prefs.edit();
         editor.putString("languageCode", lang.shortCode);
         editor.apply();
         Locale myLocale = new Locale(lang.shortCode);
         // Both the JVM default locale and the resource configuration are changed, so later string
         // lookups use the new language.
         Locale.setDefault(myLocale);
         Resources res = getResources();
         DisplayMetrics dm = res.getDisplayMetrics();
         Configuration conf = res.getConfiguration();
         conf.locale = myLocale;
         res.updateConfiguration(conf, dm);

         // The new instance recomputes currentLangIndex from the updated locale and reloads data
         // in its own onResume; this one, in the old language, is closed.
         Intent refresh = new Intent(StartActivity.this, StartActivity.class);
         startActivity(refresh);
         finish();
    }

    /**
     * Yellow marks the enabled state and white the disabled state, the same colours the language
     * grid uses for the selected cell.
     */
    private void setStartButtonEnabled(boolean enabled) {
        if (btnStart != null) {
            if (enabled) {
                btnStart.setColorFilter(Color.argb(255, 247, 212, 0));
            }
            else {
                btnStart.setColorFilter(Color.argb(255, 255, 255, 255));
            }
        }
    }

    /**
     * The dialog is created once and reused; it shows whatever creditContent holds when tapped,
     * which stays unset until a load succeeds.
     */
    private void showCredit() {
        if(creditDialog == null) {
            creditDialog = new CreditDialog(StartActivity.this);
        }
        creditDialog.show(creditContent);
    }

    ////////////////////////////// Language list adapter
    private class LanguageListController extends BaseAdapter {
        public LanguageListController() {
        }

        @Override
        public int getCount() {
            return languageManager.getLanguages().size();
        }

        @Override
        public Object getItem(int position) {
            return languageManager.getLanguageAtIndex(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener works from position, not from id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            // Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(StartActivity.this).inflate(R.layout.list_language_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.tvLang = convertView.findViewById(R.id.tv_language);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            Language language = languageManager.getLanguageAtIndex(position);
            // A null language leaves the recycled row's earlier text in place, but its colour is
            // still reset below.
            if (language != null) {
                mViewHolder.tvLang.setText(language.hello);
            }
            if (currentLangIndex == position) {
                mViewHolder.tvLang.setTextColor(Color.argb(255, 247, 212, 0));
            } else {
                mViewHolder.tvLang.setTextColor(Color.argb(255, 255, 255, 255));
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView tvLang;
        }
    }
}
