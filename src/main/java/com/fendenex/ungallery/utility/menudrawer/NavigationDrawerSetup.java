/*
 * Fills the side drawer's list with menu rows chosen from the current user's type and event flag,
 * and can prompt the user to open the web management page. The constructor stores the host context
 * and views and reads the MyUser singleton. setUpNavigationDrawer then builds one row model per
 * menu type, hands the rows to an adapter and attaches it to the list. The adapter renders the
 * account entry as a header with name and avatar, and every other entry as a plain row.
 */
package com.fendenex.ungallery.utility.menudrawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.model.CustomActionBarActivity;
import com.fendenex.ungallery.model.MyUser;
import com.fendenex.ungallery.utility.CustomDialogManager;
import com.fendenex.ungallery.utility.FontsOverride;
import com.fendenex.ungallery.utility.ImageDownloader;

import java.util.Objects;

public class NavigationDrawerSetup {
    private Context mActivity;
    private FixedDrawerLayout mDrawerLayout;
    private ActionBar actionBar;
    private SlidingMenuAdapter menuAdapter;
    private final ListView mDrawerList;
    private FrameLayout container;

    /**
     * These are the menu type ids stored in each row. The row order comes from the arrays in
     * _initMenu, not from these values.
     */
    private static final int MENU_GAME_LIST = 0;
    private static final int MENU_GAME_STORE = 1;
    private static final int MENU_GAME_FACTORY = 2;
    private static final int MENU_QUICK_GAME = 3;
    private static final int MENU_FRIEND_LIST = 4;
    private static final int MENU_ACCOUNT = 5;
    private static final int MENU_INFOSPOT = 6;
    private static final int MENU_SETTING = 7;
    private static final int MENU_REGISTRATION = 8;
    private static final int MENU_EVENT_STORE = 9;
    private MyUser myUser;

    public NavigationDrawerSetup(Context activity, ActionBar actionBar, FixedDrawerLayout drawerLayout, ListView drawerList, FrameLayout frameLayout) {
        this.actionBar = actionBar;
        this.mActivity = activity;
        this.mDrawerLayout = drawerLayout;
        this.mDrawerList = drawerList;
        this.container = frameLayout;
        myUser = MyUser.getInstance();
    }

    public void setUpNavigationDrawer() {
        _initMenu();
    }

    /**
     * Builds a new adapter on every call, so calling this again after the user's type or event
     * flag changes replaces all rows.
     */
    public void _initMenu() {
        // menu entries depend on the user type and on whether the user is in an event
        int[] menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE, MENU_GAME_FACTORY, MENU_QUICK_GAME,
                MENU_FRIEND_LIST, MENU_INFOSPOT, MENU_SETTING};
        // Type 0 is the only type that gets MENU_REGISTRATION, and type 2 drops game factory and
        // quick game. For types 0 to 2, an event user also gets MENU_EVENT_STORE right after the
        // game store. Any other type keeps the default list set above.
        int userRole = myUser.getUserType();
        switch (userRole) {
            case 0: {
                if (myUser.isEvent()) {
                    //nếu là event
                    menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE, MENU_EVENT_STORE,
                            MENU_GAME_FACTORY, MENU_QUICK_GAME, MENU_FRIEND_LIST, MENU_INFOSPOT, MENU_SETTING, MENU_REGISTRATION};
                    // The break inside the if leaves the switch at once; the break after the else
                    // does the same for the non-event branch.
                    break;
                } else {
                    //nếu không phải là event
                    menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE,
                            MENU_GAME_FACTORY, MENU_QUICK_GAME, MENU_FRIEND_LIST, MENU_INFOSPOT, MENU_SETTING, MENU_REGISTRATION};
                }
                break;
            }
            case 1: {
                if (myUser.isEvent()) {
                    menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE, MENU_EVENT_STORE,
                            MENU_GAME_FACTORY, MENU_QUICK_GAME,
                            MENU_FRIEND_LIST, MENU_INFOSPOT, MENU_SETTING};
                    break;
                } else {
                    menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE, MENU_GAME_FACTORY, MENU_QUICK_GAME,
                            MENU_FRIEND_LIST, MENU_INFOSPOT, MENU_SETTING};
                }
                break;
            }
            case 2:
                if (myUser.isEvent()) {
                    menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE, MENU_EVENT_STORE,
                            MENU_FRIEND_LIST, MENU_INFOSPOT, MENU_SETTING};
                }
                else {
                menuType = new int[]{MENU_ACCOUNT, MENU_GAME_LIST, MENU_GAME_STORE, MENU_FRIEND_LIST,
                        MENU_INFOSPOT, MENU_SETTING};
                }
                break;
            default:

                break;
        }
        menuAdapter = new SlidingMenuAdapter(mActivity);
        for (int k : menuType) {
            // The resource lookup result becomes the row icon, and getView applies it only when it
            // is positive.
            int icon = mActivity.getResources().getIdentifier(null, "drawable", mActivity.getPackageName());
            // Rows get a null title and an empty subtitle; only the type decides how getView draws
            // them.
            final SlidingMenuModel item = new SlidingMenuModel(null, icon, "", k);
            menuAdapter.addItem(item);
        }
        // The list may be absent, in which case the adapter is built but not attached.
        if (mDrawerList != null) {
            mDrawerList.setAdapter(menuAdapter);
            mDrawerList.setOnItemClickListener(new DrawerItemClick());
        }
    }

    private static class SlidingMenuModel {
        public String title;
        public int icon;
        public String sub;
        public int type;

        public SlidingMenuModel(String title, int icon, String sub, int type) {
            this.title = title;
            this.icon = icon;
            this.sub = sub;
            this.type = type;
        }

    }

    /**
     * The base adapter gets resource 0 because getView inflates its own layouts, so ArrayAdapter
     * never inflates a row itself.
     */
    private class SlidingMenuAdapter extends ArrayAdapter<SlidingMenuModel> {
        public SlidingMenuAdapter(Context context) {
            super(context, 0);
        }

        public void addItem(SlidingMenuModel item) {
            add(item);
        }

        /**
         * Throws NullPointerException if the position has no item, instead of returning a type.
         */
        public int getItemType(int position) {
            return Objects.requireNonNull(getItem(position)).type;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public SlidingMenuModel getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates a fresh layout, so header and plain
            // rows never share a recycled view.
            View v = convertView;
            ViewHolder holder;
            final SlidingMenuModel item = getItem(position);
            // Any row of type MENU_ACCOUNT becomes the header, wherever it sits in the list.
            boolean isHeader = getItemType(position) == MENU_ACCOUNT;
            if (isHeader) {
                // The header layout shows the user's name and loads the avatar, keyed by user id,
                // into iv_avatar.
                v = LayoutInflater.from(mActivity).inflate(R.layout.drawer_user_item, null);
                FontsOverride.setViewGroupTypeface((ViewGroup) v, mActivity);
                //account item
                ImageView imageView = v.findViewById(R.id.iv_avatar);
                ((TextView)v.findViewById(R.id.tv_username)).setText(myUser.getUsername());
                //load avatar image view
                ImageDownloader.downloadAvatar(mActivity,
                        Globals.USER_AVATAR + myUser.getUserId(),
                        imageView);

            } else {
                v = LayoutInflater.from(mActivity).inflate(R.layout.drawer_item, null);
                FontsOverride.setViewGroupTypeface((ViewGroup) v, mActivity);
                TextView txt = v.findViewById(R.id.tv_slide_menu_title);
                ImageView img = v.findViewById(R.id.imv_slide_menu_icon);
                TextView sub = v.findViewById(R.id.tv_slide_menu_desc);
                // The ViewHolder only groups the three view lookups for this call and is not
                // stored on the view.
                holder = new ViewHolder(txt, img, sub);

                if (item != null) {
                    if (holder.tvTitle != null) {
                        holder.tvTitle.setText(item.title);
                    }
                    if (holder.tvSub != null) {
                        // The subtitle is hidden on every plain row, though its text is still set.
                        holder.tvSub.setVisibility(View.GONE);
                        holder.tvSub.setText(item.sub);
                    }
                    // A non-positive icon id leaves the layout's default image in place.
                    if (holder.imvIcon != null && item.icon > 0) {
                        holder.imvIcon.setImageResource(item.icon);
                    }
                }
            }

            return v;
        }

        public class ViewHolder {
            public final TextView tvTitle;
            public final ImageView imvIcon;
            public final TextView tvSub;

            public ViewHolder(final TextView tvTitle, final ImageView imvIcon, final TextView tvSub) {
                this.tvTitle = tvTitle;
                this.imvIcon = imvIcon;
                this.tvSub = tvSub;
            }
        }
    }

    private static class DrawerItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

    /**
     * Shows a confirm dialog with an OK button. Closing it does nothing, while OK dismisses the
     * activity's progress dialog and then launches a browser view intent for the web management
     * page. mActivity must be a CustomActionBarActivity, or the cast throws ClassCastException.
     */
    public void suggestUserVisitWebApp(String title, String message) {
        ((CustomActionBarActivity) mActivity).showConfirm(title, message,
                mActivity.getString(R.string.GENERAL_OK), new CustomDialogManager.CustomDialogListener() {
                    @Override
                    public void onCloseButtonClicked() {

                    }

                    @Override
                    public void onPositiveButtonClicked() {
                        ((CustomActionBarActivity) mActivity).dismissProgressDialog();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-server.example/app/web/manage"));
                        mActivity.startActivity(browserIntent);

                    }
                });
    }
}
