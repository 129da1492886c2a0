/*
 * Base activity that installs a custom action bar with a logo or title and up to four image
 * buttons, and gives subclasses shared helpers: dialogs, toasts, progress spinners, a help web
 * view, a navigation drawer toggle and a draggable bottom menu. onCreate must run first, since it
 * inflates the bar and looks up every button view that the setters later use. Location support is
 * opt-in: setupLocationListener builds the Play services client and sets mUpdatesRequested, and
 * onResume and onStop then connect and disconnect it. The sliding-menu limit fields are shared
 * between the grip touch listener and a layout listener that fills them.
 */
package com.fendenex.ungallery.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fendenex.ungallery.R;
import com.fendenex.ungallery.utility.CustomDialogManager;
import com.fendenex.ungallery.utility.FontsOverride;
import com.fendenex.ungallery.utility.menudrawer.FixedDrawerLayout;
import com.fendenex.ungallery.utility.menudrawer.NavigationDrawerSetup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class CustomActionBarActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    /**
     * ACTION BAR
     */
    protected ActionBar actionBar;
    /**
     * Inflated custom bar view; it stays null until onCreate runs, which is why setActionBarHidden
     * checks it before use.
     */
    protected ViewGroup actionBarLayout;
    private ImageView imgLogo;
    private TextView tvBarTitle;
    private ImageView imgFirstLeftButton, imgSecondLeftButton, imgFirstRightButton, imgSecondRightButton;
    private RelativeLayout rlFirstLeftButton, rlFirstRightButton;
    /**
     * When true, the back key shows an exit confirmation instead of finishing;
     * enableQuitAppConfirmation sets it and nothing here clears it.
     */
    public boolean confirmQuitApp = false;
    /**
     * Becomes true only after setMenuButton has stored drawerLayout and drawerContainer, so
     * onKeyDown never reaches those fields while they are still null.
     */
    private boolean isMenuEnable = false;
    /**
     * True after setBackButton; setFirstLeftButton resets it, so whichever left-button setter ran
     * last decides whether the hardware back key finishes the activity.
     */
    private boolean isBackButtonSet = false;
    /**
     * APP-SINGLETON
     */
    public MyUser myUser;
    /**
     * UTILITY
     */
    CustomDialogManager dialog;
    /**
     * Replaced by a fresh instance on every showProgressDialog call; the one created in onCreate
     * is only a starting value.
     */
    ProgressDialog prDialog;

    /**
     * PARA EL MENU NAVIGATION DRAWER
     */
    private FixedDrawerLayout drawerLayout;
    private FrameLayout drawerContainer;

    /**
     * PARA EL MENU DESLIZABLE
     */
    private int limitMenuTop = -1;
    /**
     * The menu limits are y positions in pixels inside the main layout, and the grip limits are x
     * positions; -1 means not yet measured, and the layout listener in setUpBottomSlidingMenu
     * fills each group once.
     */
    private int limitMenuBot = -1;
    private int limitGripMid = -1;
    private int limitGripLeft = -1;
    private int limitGripRight = -1;

    /**
     * <----- LOCATION API ----->
     */

    // ESTE OBJETO PROPORCIONA LA UBICACION DEL MOVIL
    private GoogleApiClient mGoogleApiClient;
    // CONTIENE LOS PARAMETROS PARA TRABAJAR CON LOS SERVICIOS DE UBICACION
    LocationRequest mLocationRequest;
    // UTILIZADO PARA CHEQUEAR SI SE SOLICITA UPDATING DE LA LOCALIZACION
    boolean mUpdatesRequested = false;
    /**
     * Written only by the three connection callbacks below: true on connect, false on suspension
     * or failure.
     */
    public boolean isLocationAvailable = false;

    /**
     * Only the two millisecond constants feed the LocationRequest; the seconds variants hold the
     * same spans in seconds.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000; // Set the update interval to 5 seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000; // Set the fast update interval to 1 second
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int FAST_CEILING_IN_SECONDS =1;
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // ORIGEN DATOS COMPARTIDOS
    public static final String SHARED_PREFERENCES = "com.example.android.location.SHARED_PREFERENCES";
    public static final String KEY_UPDATES_REQUESTED = "com.example.android.location.KEY_UPDATES_REQUESTED";

    public Location getCurrentLocation(){
        return null;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no layout space; the call does nothing
     * before onCreate has inflated the bar.
     */
    public void setActionBarHidden(boolean isHidden){
        if(actionBarLayout != null)
            actionBarLayout.setVisibility((isHidden == true) ? View.GONE : View.VISIBLE );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a reference to the MyUser singleton for subclasses.
        myUser = MyUser.getInstance();

        dialog = new CustomDialogManager(this);
        // Every CustomDialogManager and ProgressDialog here is built with this activity as its
        // context, so each must be dismissed before the activity goes away.
        prDialog = new ProgressDialog(this);

        actionBar = getSupportActionBar();
        // Inflated with no parent and then handed to the action bar as its custom view.
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        // Home, icon, logo and title are all switched off so that only the custom view is drawn in
        // the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setLogo(android.R.color.transparent);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);

        // The font override runs over the whole inflated bar once, before the individual views are
        // looked up.
        FontsOverride.setViewGroupTypeface( actionBarLayout, this );

        // All the setters below use these fields without null checks, so they may only be called
        // after onCreate has reached this point.
        imgLogo = actionBarLayout.findViewById(R.id.img_ab_logo);
        tvBarTitle = actionBarLayout.findViewById(R.id.tv_ab_title);
        // A TextView has to be selected for a marquee ellipsize to scroll, if the layout sets one.
        tvBarTitle.setSelected(true);
        rlFirstLeftButton = actionBarLayout.findViewById(R.id.rl_ab_first_left_button);
        rlFirstRightButton = actionBarLayout.findViewById(R.id.rl_ab_first_right_button);
        imgFirstLeftButton = actionBarLayout.findViewById(R.id.img_ab_first_left_button);
        imgSecondLeftButton = actionBarLayout.findViewById(R.id.img_ab_second_left_button);
        imgFirstRightButton = actionBarLayout.findViewById(R.id.img_ab_first_right_button);
        imgSecondRightButton = actionBarLayout.findViewById(R.id.img_ab_second_right_button);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mUpdatesRequested is set only in setupLocationListener, which also builds
        // mGoogleApiClient, so the client exists whenever this runs; the outcome arrives later
        // through onConnected or onConnectionFailed.
        if ( mUpdatesRequested ) mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Closes any custom dialog so it does not stay attached to an activity that is no longer
        // visible.
        dismissDialog();

        // Mirrors the connect in onResume, so each connect is paired with a disconnect.
        if (mUpdatesRequested) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // With confirmation on, back never finishes the activity; answering yes moves the whole
        // task to the background and keeps this activity alive.
        if(confirmQuitApp){
            showConfirm(getString(R.string.GENERAL_EXIT_APP_TITLE), getString(R.string.GENERAL_EXIT_APP),
                    getString(R.string.GENERAL_YES), new CustomDialogManager.CustomDialogListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            dismissDialog();
                            moveTaskToBack(true);
                        }

                        @Override
                        public void onCloseButtonClicked() {
                        }
                    });
        }
        else{
            // super.onBackPressed is never called, so when neither flag is set the back key does
            // nothing.
            if(isBackButtonSet) CustomActionBarActivity.this.finish();
        }
    }

    public void enableQuitAppConfirmation(){

        confirmQuitApp = true;
    }

    /**
     * Walks every network the ConnectivityManager reports and returns true at the first one in
     * CONNECTED state; an empty array gives false.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        for (int i = 0; i < info.length; i++)
            if (info[i].getState() == NetworkInfo.State.CONNECTED)
            {
                return true;
            }
        return false;
    }

    /**
     * A null or empty title hides the text and shows the logo in its place, so the bar always
     * shows one of the two.
     */
    public void setBarTitle(String title){
        if(title == null || title.equals("")){
            tvBarTitle.setVisibility(View.GONE);
            imgLogo.setVisibility(View.VISIBLE);
        }
        else{
            tvBarTitle.setText(title);
            tvBarTitle.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.GONE);
        }
    }

    /**  SLIDING MENU **/
    public void setMenuButton(FixedDrawerLayout drawerLayout, ListView mDrawerList, FrameLayout drawerContainer){
        /**
         * SET UP DRAWER NAVIGATION MENU
         */
        this.drawerLayout = drawerLayout;
        // Both views are kept so that the bar button and the menu key can toggle the same drawer
        // later on.
        this.drawerContainer = drawerContainer;
        NavigationDrawerSetup mNavigationDrawerSetup = new NavigationDrawerSetup(
                CustomActionBarActivity.this, actionBar, drawerLayout, mDrawerList, drawerContainer
        );
        mNavigationDrawerSetup.setUpNavigationDrawer();
        // SET UP BUTTON CLICK LISTENER
        // Button to open and close sliding menu
        setFirstLeftButton(R.drawable.ic_drawer_bl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the drawer: it closes if open and opens otherwise, the same logic
                // onKeyDown uses.
                if ( CustomActionBarActivity.this.drawerLayout.isDrawerOpen( CustomActionBarActivity.this.drawerContainer ) ) {
                    CustomActionBarActivity.this.drawerLayout.closeDrawer( CustomActionBarActivity.this.drawerContainer );
                } else {
                    CustomActionBarActivity.this.drawerLayout.openDrawer( CustomActionBarActivity.this.drawerContainer );
                }
            }
        });
        // Set last, after the drawer fields are stored, because onKeyDown uses them once this is
        // true.
        isMenuEnable = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the drawer enabled, the hardware menu key toggles it and consumes the event; every
        // other key goes to the default handling.
        if ( keyCode == KeyEvent.KEYCODE_MENU && isMenuEnable ) {
            if ( this.drawerLayout.isDrawerOpen( this.drawerContainer ) ) {
                this.drawerLayout.closeDrawer( this.drawerContainer );
            } else {
                this.drawerLayout.openDrawer( this.drawerContainer );
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike setBackButton this leaves isBackButtonSet unchanged, so the on-screen button finishes
     * the activity while the hardware back key keeps whatever behavior was set before.
     */
    public void setDefaultBackButton(){
        imgFirstLeftButton.setBackgroundResource(R.drawable.ic_back_bl);
        rlFirstLeftButton.setVisibility(View.VISIBLE);
        imgFirstLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomActionBarActivity.this.finish();
            }
        });
    }

    public void setBackButton(View.OnClickListener listener){
        imgFirstLeftButton.setBackgroundResource(R.drawable.ic_back_bl);
        rlFirstLeftButton.setVisibility(View.VISIBLE);
        imgFirstLeftButton.setOnClickListener(listener);
        // Makes the hardware back key finish the activity as well; see onBackPressed.
        isBackButtonSet = true;
    }

    public void setFirstLeftButton(int drawable, View.OnClickListener listener){
        imgFirstLeftButton.setBackgroundResource(drawable);
        imgFirstLeftButton.setOnClickListener(listener);
        rlFirstLeftButton.setVisibility(View.VISIBLE);
        // Any other icon on this slot turns off the back-key finish, which is why setMenuButton
        // also ends it.
        isBackButtonSet = false;
    }

    /**
     * The second buttons are shown and hidden on the image view itself, while the first buttons go
     * through their RelativeLayout containers.
     */
    public void setSecondLeftButton(int drawable, View.OnClickListener listener){
        imgSecondLeftButton.setBackgroundResource(drawable);
        imgSecondLeftButton.setOnClickListener(listener);
        imgSecondLeftButton.setVisibility(View.VISIBLE);
    }

    public void setFirstRightButton(int drawable, View.OnClickListener listener){
        imgFirstRightButton.setBackgroundResource(drawable);
        imgFirstRightButton.setOnClickListener(listener);
        rlFirstRightButton.setVisibility(View.VISIBLE);
    }

    public void setSecondRightButton(int drawable, View.OnClickListener listener){
        imgSecondRightButton.setBackgroundResource(drawable);
        imgSecondRightButton.setOnClickListener(listener);
        imgSecondRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the two right-hand buttons are enabled here and in disableAllBarButtons; the left
     * buttons stay as they are.
     */
    public void enableAllBarButtons(){
        imgFirstRightButton.setEnabled(true);
        imgSecondRightButton.setEnabled(true);
    }

    public void disableAllBarButtons(){
        imgSecondRightButton.setEnabled(false);
        imgFirstRightButton.setEnabled(false);
    }

    public void hideAllBarButtons(){
        // Hides only the two first-button containers, and INVISIBLE keeps their space so the title
        // does not shift.
        rlFirstLeftButton.setVisibility(View.INVISIBLE);
        rlFirstRightButton.setVisibility(View.INVISIBLE);
    }

    public void showFirstLeftButton(){
        rlFirstLeftButton.setVisibility(View.VISIBLE);
    }

    public void showSecondLeftButton(){
        imgSecondLeftButton.setVisibility(View.VISIBLE);
    }

    public void showFirstRightButton(){
        rlFirstRightButton.setVisibility(View.VISIBLE);
    }

    public void showSecondRightButton() { imgSecondRightButton.setVisibility(View.VISIBLE); }

    public void hideFirstLeftButton(){
        rlFirstLeftButton.setVisibility(View.INVISIBLE);
    }

    public void hideFirstRightButton(){
        rlFirstRightButton.setVisibility(View.INVISIBLE);
    }

    public void hideSecondRightButton(){
        imgSecondRightButton.setVisibility(View.INVISIBLE);
    }

    public void hideSecondLeftButton() { imgSecondLeftButton.setVisibility(View.INVISIBLE); }

    /**
     * The animation starts first and the view is set to GONE at once, so the layout collapses
     * right away.
     */
    public void moveViewOut(View target) {
        target.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_translation_out));
        target.setVisibility(View.GONE);
    }

    public void moveViewIn(View target){
        // Alpha is reset to fully opaque so that an earlier fade does not leave the view
        // transparent when it comes back in.
        target.setVisibility(View.VISIBLE);
        target.setAlpha(1.0F);
        target.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_translation_in));
    }

    /**
     * ----- MISCELLANEA -----
     */

    public void setupLocationListener() {
        // Se propaga la flag para usar la geolocalizacion
        mUpdatesRequested = true;

        // GENERA LA REQUEST DE LA UBICACION
        mLocationRequest = new LocationRequest();
        // PARA CAMBIOS A UBICACIONES EXACTAS LA FREC. DE ACTUALIZACIÓN
        // SERA MUY ALTA. MANTENERLA SOLO CONDICIONADO SOLO A LAS
        // PREFERENCIAS DE USUARIO & IN APP ACTUALIZACIONES DE UBICACION.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // ESTABLECE EL RANGO DE ACTUALIZACIONES ACÁ
        // ESTOS SON INCREMENTOS DE 1 SEGUNDO
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);

        // ESTA ES LA MEJOR OPCIÓN DE UBICACIÓN EXACTA - IDEAL PARA GPS TRACKERS.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // PROPORCIONA ACCESO POR LOS SERVICIOS DE GOOGLE PLAY,
        // PROPORCIONA UNA CONEXIÓN ASINCRÓNICA
        // Y CALLBACKS EN EVENTOS Y FALLOS.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only records that the client is connected; no location updates are requested here.
        isLocationAvailable = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        isLocationAvailable = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        isLocationAvailable = false;
    }

    protected void stopLocationUpdates() {
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Offers to open the system location settings screen; the activity gets no result back, so
     * callers must check the state again themselves.
     */
    public void showGPSSettingAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.GENERAL_GPS_DISABLED_TITLE));
        alertDialogBuilder.setMessage(getString(R.string.GENERAL_GPS_DISABLED));
        alertDialogBuilder.setPositiveButton(getString(R.string.GENERAL_SETTINGS), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                CustomActionBarActivity.this.startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    public void showToast(final String message){
        Toast.makeText(CustomActionBarActivity.this, message , Toast.LENGTH_SHORT).show();
    }

    /**
     * Each show method first closes the current custom dialog, so only one is visible at a time;
     * this overload passes a null listener.
     */
    public void showMessage(String title, String message){
        dismissDialog();
        dialog.show(title, message, null);
    }

    public void showWarningMess(String title, String message){
        dismissDialog();
        dialog.show(title, message);
    }

    public void showMessage(String title, String message, CustomDialogManager.CustomDialogListener listener){
        dismissDialog();
        dialog.show(title,message,listener);
    }

    public void showConfirm(String title, String message, String textButton,
                            CustomDialogManager.CustomDialogListener listener){
        dismissDialog();
        dialog.showWithOkButton(title,message,textButton,listener);
    }

    public void dismissDialog(){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void showProgressDialog(String message){
        // The earlier spinner is closed first and a new one is built, so repeated calls never
        // stack dialogs; it cannot be cancelled by back or an outside touch, so only
        // dismissProgressDialog closes it.
        dismissProgressDialog();
        prDialog = new ProgressDialog(CustomActionBarActivity.this);
        prDialog.setTitle(null);
        prDialog.setMessage(message);
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.show();
    }

    public void showProgressDialog(String title, String message){
        dismissProgressDialog();
        prDialog = new ProgressDialog(CustomActionBarActivity.this);
        prDialog.setTitle(title);
        prDialog.setMessage(message);
        prDialog.setCancelable(false);
        prDialog.setCanceledOnTouchOutside(false);
        prDialog.show();
    }

    public void dismissProgressDialog(){
        if(prDialog!= null && prDialog.isShowing()){
            prDialog.dismiss();
        }
    }

    /**
     * aContentWebView is passed straight to loadUrl, so it must be a URL; the page is shown inside
     * a CustomDialogManager with JavaScript enabled.
     */
    public void showHelp(String aContentWebView){

        final WebView mWebView = new WebView(CustomActionBarActivity.this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort( true );
        mWebView.requestFocus(View.FOCUS_DOWN);

        final CustomDialogManager tacDialog = new CustomDialogManager(CustomActionBarActivity.this);

        mWebView.loadUrl(aContentWebView);
        mWebView.setWebViewClient(new WebViewClient() {

            // These two flags track redirects so that the dialog's progress bar is hidden only
            // when the final page has loaded, not when an intermediate page finishes.
            boolean loadingFinished = true;
            boolean redirect = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Example: a page starts, loadingFinished becomes false, and a redirect comes in
                // before it finishes, setting redirect to true; the first finish only clears
                // redirect, and the next finish sets loadingFinished and hides the bar.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    // HIDE LOADING IT HAS FINISHED
                    tacDialog.displayProgressBar(false);

                } else {
                    redirect = false;
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any navigation that arrives while a page is still loading counts as a redirect;
                // loading the URL here and returning true keeps every link inside this WebView.
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                view.loadUrl(url);
                return true;
            }
        });

        // The dialog opens at once with its progress bar showing; onPageFinished hides the bar
        // later.
        tacDialog.showWithView(getString(R.string.HELP), mWebView);
    }

    /**
     * Dragging the grip moves the menu up and down between limitMenuTop and limitMenuBot, and
     * moves the grip sideways; the content view's height follows the menu's top edge, and on
     * release both snap to fixed positions.
     */
    public void setUpBottomSlidingMenu(final RelativeLayout mainLayout, final View contentView, final LinearLayout mMenuView,
                                        final ImageView mGrip, final int menuTitleHeight){

        /**
         * SET UP SLIDING BOTTOM MENU
         */
        // Configuracion del menu slideable
        mGrip.setOnTouchListener(new View.OnTouchListener() {

            // Offsets between each view's position and the raw touch point, taken at ACTION_DOWN,
            // so the views keep the spot where the finger grabbed them.
            int dGripX, dMenuY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                int action = event.getAction();
                switch(action) {

                    case MotionEvent.ACTION_DOWN: {

                        // Example: the grip at x 300 touched at raw x 350 gives dGripX -50, so a
                        // move to raw x 500 places the grip at 450.
                        dGripX = (int) view.getX() - (int) event.getRawX();
                        dMenuY = (int) mMenuView.getY() - (int) event.getRawY();

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        // Drag Menu .

                        float eventMenuY = event.getRawY() + dMenuY;
                        float top = limitMenuTop;
                        // Clamps the menu's top edge between the two limits; with top 600 and bot
                        // 920, a raw position of 1000 is held at 920.
                        if (eventMenuY > limitMenuBot) eventMenuY = limitMenuBot;
                        if (eventMenuY < top) eventMenuY = top;

                        // The grip sits directly above the menu, one grip-height over its top
                        // edge.
                        float gripY = eventMenuY - mGrip.getHeight();
                        float gripX = event.getRawX() + dGripX;

                        // Verifica si el boton se va de los limites
                        float left = limitGripLeft;
                        float right = limitGripRight;
                        // Keeps the grip between limitGripLeft and limitGripRight, which can lie
                        // up to 50 px past each side of the layout.
                        if (gripX < left) gripX = left;
                        if (gripX > right) gripX = right;

                        // The content height is set to the menu's top y, so the content ends
                        // exactly where the menu begins.
                        contentView.setLayoutParams(new RelativeLayout.LayoutParams(contentView.getWidth(), (int) eventMenuY));
                        // A zero duration moves the views instantly so they follow the finger.
                        view.animate()
                                .x(gripX)
                                .y(gripY)
                                .setDuration(0)
                                .start();

                        mMenuView.animate()
                                .y(eventMenuY)
                                .setDuration(0)
                                .start();

                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // This value is not clamped: only an exact match with a limit leaves
                        // things in place; anything else snaps to the nearer limit, for example
                        // 700 with limits 600 and 920 snaps up to 600, because 700 is below the
                        // midpoint 760.
                        float eventMenuY = event.getRawY() + dMenuY;

                        // Verifica si el boton se mantiene del menu al final o no
                        if( eventMenuY == limitMenuBot || eventMenuY == limitMenuTop ) {
                            // no cambia la posicion
                        }
                        else {
                            // lo envia a una posicion
                            eventMenuY = eventMenuY < ((limitMenuBot + limitMenuTop) / 2 ) ?
                                    limitMenuTop : limitMenuBot;
                            float gripY = eventMenuY - mGrip.getHeight();
                            float gripX = event.getRawX() + dGripX;

                            // The sum is divided as ints before it widens to float; with left -50,
                            // mid 490 and right 1030, midL is 220 and midR is 760.
                            float midL = (limitGripLeft + limitGripMid) / 2;
                            float midR = (limitGripMid + limitGripRight) / 2;
                            // The grip snaps to one of three stops: left below midL, right above
                            // midR, and the middle otherwise.
                            gripX = gripX < midL ? limitGripLeft
                                    : gripX > midR ? limitGripRight
                                    : limitGripMid;

                            // The content height jumps to its end value at once, while the grip
                            // and the menu slide there over one second.
                            contentView.setLayoutParams(new RelativeLayout.LayoutParams(contentView.getWidth(), (int)eventMenuY));
                            view.animate()
                                    .x(gripX)
                                    .y(gripY)
                                    .setDuration(1000)
                                    .start();
                            mMenuView.animate()
                                    .y(eventMenuY)
                                    .setDuration(1000)
                                    .start();
                        }
                    }
                }

                // Every touch on the grip is consumed, including ones this switch does not handle.
                return true;
            }
        });

        // Capture Limit before execute Animations
        // this used for menu slidable

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener (
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout() {
                        // The limits are measured only on the first layout pass that leaves them
                        // unset and are kept afterwards, so later layout changes do not move them.
                        if(limitMenuBot == -1 || limitMenuTop == -1){
                            // Establecer los limites alto y bajo para el menu deslizante
                            limitMenuTop = mainLayout.getHeight() - mMenuView.getMeasuredHeight();
                            // Example: a layout 1000 px tall with a menu measuring 400 px and a 80
                            // px title gives top 600, where the menu is fully open, and bot 920,
                            // where only the title shows.
                            limitMenuBot = mainLayout.getHeight() - menuTitleHeight;
                        }
                        Log.i("slidingMenu", "Top limit: " + limitMenuTop + ", bot limit: " + limitMenuBot);

                        // Establecer los limites izquierdos y derechos del boton
                        if(limitGripLeft == -1 || limitGripMid == -1 || limitGripRight == -1){
                            // The grip may go 50 px past either edge; the middle stop centers it,
                            // which is 490 for a 1080 px wide layout and a 100 px grip.
                            limitGripLeft = -50;
                            limitGripMid = (mainLayout.getWidth() - mGrip.getWidth()) / 2;
                            limitGripRight = mainLayout.getWidth() - mGrip.getWidth() + 50;
                        }

                        // If the root view is more than 300 px taller than the main layout, the
                        // keyboard is taken to be showing, and the menu and grip are hidden until
                        // the layout grows back.
                        if(mainLayout.getRootView().getHeight()
                                - mainLayout.getHeight() > 300){
                            // Keyboard is shown
                            mMenuView.setVisibility(View.GONE);
                            mGrip.setVisibility(View.GONE);
                        } else {
                            mMenuView.setVisibility(View.VISIBLE);
                            mGrip.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
