/*
 * Runs the home screen: each location of the configured game becomes one page of a pager that
 * cannot be swiped, framed by a draggable top bar and a draggable bottom menu. onCreate builds the
 * menu fragment and the grips, and onStart attaches the pager adapter. Menu callbacks then move
 * the pager, and page changes update the menu and start or stop scanners and players on the pages.
 * The adapter picks a fragment type from each location's settingKey and records fragment tags so
 * other code can reach live fragments by position. Both grips share pixel limits that are filled
 * in on the first layout pass.
 */
package com.fendenex.ungallery.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fendenex.ungallery.Globals;
import com.fendenex.ungallery.R;
import com.fendenex.ungallery.home.widgets.BeaconWidgetFragment;
import com.fendenex.ungallery.home.widgets.InfoCodeWidgetFragment;
import com.fendenex.ungallery.home.widgets.InfoSearchWidgetFragment;
import com.fendenex.ungallery.home.widgets.QRScannerWidgetFragment;
import com.fendenex.ungallery.model.CustomActionBarActivity;
import com.fendenex.ungallery.model.Game;
import com.fendenex.ungallery.model.GameLocation;
import com.fendenex.ungallery.model.Hint;
import com.fendenex.ungallery.model.Organization;
import com.fendenex.ungallery.utility.FontsOverride;
import com.fendenex.ungallery.utility.ImageDownloader;
import com.fendenex.ungallery.utility.customlayout.CustomViewPager;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends CustomActionBarActivity {

	private ImageView ivBackground;
	private HomePagerAdapter mInfoSpotPagerAdapter;
	private CustomViewPager mViewPager;
	private Game myGame;
	private HomeMenuFragment mMenuFragment;

	private FrameLayout mMenuView;
	private RelativeLayout mTopMenuView;
	private ImageView mGrip;
	private ImageView mTopGrip;
	private View topShadowView;
	private View botShadowView;

	private ImageButton btnNext;
	private ImageView ivPageIcon, ivWidgetIcon;
	private TextView tvPageTitle, tvWidgetTitle;

	/**
	 * A value of -1 means the limit is not computed yet. The top bar moves between hidden (minus
	 * its own height, fully above the screen) and visible (y 0).
	 */
	private int limitTopMenuHidden = -1, limitTopMenuVisible = -1;
	/**
	 * Bottom menu y stops: top is the root height minus the menu height (fully open), mid leaves
	 * only the first menu showing, and bot is the root height (pushed off the bottom).
	 */
	private int limitMenuTop = -1, limitMenuMid = -1;
	private int limitMenuBot = -1;
	private int limitGripMid = -1;
	/**
	 * Grip x stops. Left and right let the grip overhang each edge by 40 px. For example, with a
	 * root width of 1080 and a grip width of 120, mid is 480 and right is 1000.
	 */
	private int limitGripLeft = -1, limitGripRight = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// This must be assigned before setupMenuContainer, which reads the location list from it.
		myGame = Organization.getInstance().appConfiguration;
		mViewPager = findViewById(R.id.infospot_content_pager);
		ivBackground = findViewById(R.id.image_background);
		// This must run before the layout listener below fires, because the listener reads
		// mMenuFragment.
		setupMenuContainer();

		final RelativeLayout rootLayout = findViewById(R.id.container);
		mMenuView = findViewById(R.id.infospot_main_menu);
		mTopMenuView = findViewById(R.id.ll_top_menu);
		topShadowView = findViewById(R.id.top_shadow);
		botShadowView = findViewById(R.id.bot_shadow);
		mGrip = findViewById(R.id.iv_menu_grip);
		mGrip.setOnTouchListener(gripTouchListener);
		mTopGrip = findViewById(R.id.iv_top_menu_grip);
		// Turns the top grip 180 degrees at once so it mirrors the bottom grip. Both grips share
		// one touch listener, which tells them apart by identity.
		mTopGrip.animate().setDuration(0).rotation(180).start();
		mTopGrip.setOnTouchListener(gripTouchListener);

		ImageView ivBack = findViewById(R.id.btn_back);
		ivBack.setColorFilter(Color.argb(255, 27, 117, 188));
		ivBack.setOnClickListener(v -> finish());

		btnNext = findViewById(R.id.btn_next);
		btnNext.setColorFilter(Color.argb(255, 27, 117, 188));
		btnNext.setOnClickListener(v -> {
			// The adapter is null until onStart has run reloadDataViews.
			if(mInfoSpotPagerAdapter != null) mInfoSpotPagerAdapter.nextButtonClicked();
		});

		ivPageIcon = findViewById(R.id.iv_page_icon);
		ivWidgetIcon = findViewById(R.id.iv_widget_icon);
		tvPageTitle = findViewById(R.id.tv_page_title);
		tvWidgetTitle = findViewById(R.id.tv_widget_title);

		ivPageIcon.setColorFilter(Color.argb(255, 27, 117, 188));
		ivWidgetIcon.setColorFilter(Color.argb(255, 27, 117, 188));
		tvPageTitle.setTextColor(Color.argb(255, 27, 117, 188));
		tvWidgetTitle.setTextColor(Color.argb(255, 27, 117, 188));

		FontsOverride.setFontPrime(tvPageTitle, this);
		FontsOverride.setFontPrime(tvWidgetTitle, this);

		// Runs on every layout pass. Each group of limits is computed only while one of its values
		// is still -1, while the menu visibility below is re-evaluated each time.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			if(limitTopMenuHidden == -1 || limitTopMenuVisible == -1) {
				limitTopMenuVisible = 0;
				limitTopMenuHidden = -mTopMenuView.getHeight();
			}

			if(limitMenuBot == -1 || limitMenuTop == -1) {
				limitMenuTop = rootLayout.getHeight() - mMenuView.getHeight();
				limitMenuBot = rootLayout.getHeight();
				limitMenuMid = (int) (rootLayout.getHeight() - mMenuFragment.getVisibleFirstMenuHeight());
			}

			if(limitGripLeft == -1 || limitGripMid == -1 || limitGripRight == -1) {
				limitGripLeft = -40;
				limitGripMid = (rootLayout.getWidth() - mGrip.getWidth()) / 2;
				limitGripRight = rootLayout.getWidth() - mGrip.getWidth() + 40;
			}

			// A large gap between root view and layout means the soft keyboard is shown
			if (rootLayout.getRootView().getHeight() - rootLayout.getHeight() > 300) {
				mMenuView.setVisibility(View.GONE);
				mGrip.setVisibility(View.GONE);
			} else if (hideMenu) {
				mMenuView.setVisibility(View.INVISIBLE);
				mGrip.setVisibility(View.INVISIBLE);
			} else {
				mMenuView.setVisibility(View.VISIBLE);
				mGrip.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Creates and attaches the adapter only on the first start; later starts leave it as it
		// is.
		reloadDataViews();
	}

	/**
	 * Creates the bottom menu fragment, feeds it the location list, and wires its callbacks to the
	 * pager adapter and the title bar.
	 */
	private void setupMenuContainer() {
		mMenuFragment = new HomeMenuFragment();
		mMenuFragment.setMenuItemList(myGame.getLocationList());
		mMenuFragment.setMenuListener(new HomeMenuFragment.HomeMenuListener() {

			@Override
			public void onFirstListItemSelected(final int view) {
				// The index is a hint within the current page. It reaches the page only if the
				// current fragment is a PageFragment or an InfoBrowserPageFragment.
				mInfoSpotPagerAdapter.setCurrentItemForCurrentPage(view);
			}

			@Override
			public void onSecondListItemSelected(final int page) {
				mInfoSpotPagerAdapter.setCurrentItem(page);
			}

			@Override
			public void onMenuHeightChanged() {
				// Recomputes the bottom limits from current sizes and clamps the menu and grip
				// back into range. For example, with a root of 1800 and a menu of 600, a menu at y
				// 1900 moves to 1800 and the grip to 1800 minus its height. The pager is then
				// resized to fill the gap between the top grip and the menu.
				RelativeLayout rootLayout = findViewById(R.id.container);
				limitMenuTop = rootLayout.getHeight() - mMenuView.getHeight();
				limitMenuBot = rootLayout.getHeight();
				limitMenuMid = (int) (rootLayout.getHeight() - mMenuFragment.getVisibleFirstMenuHeight());

				if(mMenuView.getY() > limitMenuBot) {
					mMenuView.setY(limitMenuBot);
					mGrip.setY(limitMenuBot - mGrip.getHeight());
				}

				if(mMenuView.getY() < limitMenuTop) {
					mMenuView.setY(limitMenuTop);
					mGrip.setY(limitMenuTop - mGrip.getHeight());
				}

				mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mViewPager.getWidth(), (int)(mMenuView.getY() - mTopGrip.getY())));
				mViewPager.animate().y(mTopGrip.getY()).setDuration(0).start();
			}

			@Override
			public void onUpdateTitleAndBackground(GameLocation page, Hint view) {
				updateTitleAndBackGround(page, view);
			}

		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.infospot_main_menu, mMenuFragment);
		transaction.commit();
	}

	/**
	 * The first menu lists a page's hints. It is shown only when the page has more than one hint,
	 * and never for the QR, beacon list or info code widgets; all other keys, including null, use
	 * the hint count.
	 */
	private void checkShowOrHideFirstMenu(int position) {
		GameLocation page = myGame.getLocation(position);
		boolean show = false;
		if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_SCAN_QR_CODE)) {
			show = false;
		} else if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_BEACON_LIST)) {
			show = false;
		} else if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_INFO_CODE)){
			show = false;
		} else {
			if(page.getHintList().size() > 1) show = true;
		}

		mMenuFragment.setFirstMenuVisibility(show);
	}

	/**
	 * A null page clears the page title and icon. A null hint clears the widget title and icon and
	 * makes the background transparent.
	 */
	private void updateTitleAndBackGround(GameLocation page, Hint view) {
		if(page != null) {
			page.setIconForImage(ivPageIcon, this);
			tvPageTitle.setText(page.getName().toUpperCase());
			tvPageTitle.setSelected(true);
		} else {
			ivPageIcon.setImageDrawable(null);
			tvPageTitle.setText("");
		}

		// The next button is hidden by default and shown again only for a hint whose layoutType is
		// 3.
		btnNext.setVisibility(View.GONE);

		if(view == null) {
			ivBackground.setImageResource(android.R.color.transparent);
			ivWidgetIcon.setImageDrawable(null);
			tvWidgetTitle.setText("");
		} else {
			// The widget title follows the same more-than-one-hint rule that shows the first menu.
			if(page != null && page.getHintList().size() > 1) {
				view.setIconForImage(ivWidgetIcon, this);
				tvWidgetTitle.setText(view.getStrName().toUpperCase());
				tvWidgetTitle.setSelected(true);
			} else {
				ivWidgetIcon.setImageDrawable(null);
				tvWidgetTitle.setText("");
			}

			if(view.backgroundURL != null) {
				ImageDownloader.download(this, view.backgroundURL, ivBackground);
			} else {
				ivBackground.setImageResource(android.R.color.transparent);
			}

			if(view.layoutType == Globals.LAYOUT_OVERLAY_DEMO_TICKET) {
				btnNext.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * While true and the keyboard is not open, the layout listener keeps the menu and grip
	 * invisible.
	 */
	boolean hideMenu = false;
	private void reloadDataViews() {
		if (mInfoSpotPagerAdapter == null) {
			mInfoSpotPagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mInfoSpotPagerAdapter);
			// With paging disabled, pages change only through setCurrentItem calls from the menu,
			// the next button and the info spot jumps.
			mViewPager.setPagingEnabled(false);
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int i, float v, int i1) {

				}

				@Override
				public void onPageSelected(int position) {
					// Closes the soft keyboard left open by the previous page.
					final View view = HomeActivity.this.getCurrentFocus();
					if (view != null) {
						final InputMethodManager imm = (InputMethodManager) HomeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}

					// Visits every location. For QR and beacon entries, the fragment at that
					// entry's own index starts scanning when the index equals the selected
					// position, and otherwise stops. For infospot entries, the browser at that
					// entry's own index stops its player once it is no longer selected.
					for(GameLocation page : myGame.getLocationList()) {
						int pageIndex = myGame.getLocationList().indexOf(page);
						if(page.settingKey != null) {
							if(page.settingKey.equals(Globals.CONFIG_SCAN_QR_CODE)) {
								Fragment fragment = mInfoSpotPagerAdapter.getFragmentAtIndex(mViewPager.getCurrentItem());
								if(fragment instanceof PageFragment) {
									((PageFragment) fragment).showMapsIfNeeded();
								}
								fragment = mInfoSpotPagerAdapter.getFragmentAtIndex(pageIndex);

								if(fragment instanceof QRScannerWidgetFragment)  {
									if(pageIndex == position) {
										((QRScannerWidgetFragment) fragment).startScan();
									} else {
										((QRScannerWidgetFragment) fragment).stopScan();
									}
								}
							} else if(page.settingKey.equals(Globals.CONFIG_BEACON_LIST)){
								Fragment fragment = mInfoSpotPagerAdapter.getFragmentAtIndex(pageIndex);
								if(fragment instanceof BeaconWidgetFragment)  {
									if(pageIndex == position) {
										((BeaconWidgetFragment) fragment).startScanningBeacons();
									} else {
										((BeaconWidgetFragment) fragment).stopScanningBeacons();
									}
								}
							} else if(page.settingKey.equals("infospot")){
								if (pageIndex != position) {
									Fragment fragment = mInfoSpotPagerAdapter.getFragmentAtIndex(pageIndex);
									if (fragment instanceof InfoBrowserPageFragment) {
										((InfoBrowserPageFragment) fragment).stopPlayerIfNeeded();
									}
								}
							}
						}
					}

					// The menus are refreshed after the fragments, using the new position.
					checkShowOrHideFirstMenu(position);
					mMenuFragment.setSelectedItemInSecondMenu(position);

				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});
		}
	}

	/**
	 * DOWN stores the finger-to-view offsets. MOVE drags within the limits with no animation. UP
	 * snaps to the nearest stop over 1000 ms. Returning true consumes every event so the grip
	 * receives the whole gesture.
	 */
	private final View.OnTouchListener gripTouchListener = new View.OnTouchListener() {

		// These are view position minus finger position. For example, a menu at y 1200 touched at
		// 1250 gives dBotMenuY of -50, so moving the finger to 1350 puts the menu at 1300.
		int dTopGripX, dTopMenuY;
		int dBotGripX, dBotMenuY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int rawY = (int)event.getRawY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if(view == mTopGrip) {
						dTopGripX = (int) view.getX() - (int)event.getRawX();
						dTopMenuY = (int)mTopMenuView.getY() - rawY;
					} else {
						dBotGripX = (int) view.getX() - (int)event.getRawX();
						dBotMenuY = (int)mMenuView.getY() - rawY;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if(view == mTopGrip) {
						// rawY is reused to hold the snapped menu y.
						rawY = getTopMenuLimit((int)(event.getRawY() + dTopMenuY));
					} else {
						rawY = getBotMenuLimit((int)(event.getRawY() + dBotMenuY));
					}

					// The top grip sits just below the top bar (menu y plus bar height); the
					// bottom grip sits just above the menu (menu y minus grip height). The shadows
					// follow the same rule.
					float gripY = (view == mTopGrip ? mTopMenuView.getHeight() : -mGrip.getHeight()) + rawY;
					float shadowY = (view == mTopGrip ? mTopMenuView.getHeight() : -topShadowView.getHeight()) + rawY;
					float gripX = event.getRawX();

					if(view == mTopGrip) gripX += dTopGripX;
					else gripX += dBotGripX;

					// Snap the grip to the nearest of left, middle and right
					if(gripX < (limitGripLeft + limitGripMid) / 2)  gripX = limitGripLeft;
					else if(gripX > (limitGripMid + limitGripRight) / 2) gripX = limitGripRight;
					else gripX = limitGripMid;

					// The thresholds are the midpoints between stops. With stops at -40, 480 and
					// 1000 they are 220 and 740, so a release at x 800 lands at 1000.
					view.animate().x(gripX).y(gripY).setDuration(1000).start();

					if(view == mTopGrip) {
						mViewPager.animate().y(gripY).setDuration(1000).start();
						// The height is set at once to the target gap, while the pager's y
						// animates toward the grip.
						mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mViewPager.getWidth(), (int)(mMenuView.getY() - gripY)));

						mTopMenuView.animate().y(rawY).setDuration(1000).start();
						topShadowView.animate().y(shadowY).setDuration(1000).start();
					} else {
						// The pager height runs from the top grip's current y down to the snapped
						// menu y.
						mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mViewPager.getWidth(), (int)(rawY - mTopGrip.getY())));
						mMenuView.animate().y(rawY).setDuration(1000).start();
						botShadowView.animate().y(shadowY).setDuration(1000).start();
					}

					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// The menu y follows the finger plus the stored offset, clamped to the limits
					// of the grip being dragged.
					float menuY = event.getRawY() + (view == mTopGrip ? dTopMenuY : dBotMenuY);

					if(view == mTopGrip) {
						if(menuY > limitTopMenuVisible) menuY = limitTopMenuVisible;
						if(menuY < limitTopMenuHidden) menuY = limitTopMenuHidden;
					} else {
						if(menuY > limitMenuBot) menuY = limitMenuBot;
						if(menuY < limitMenuTop) menuY = limitMenuTop;
					}

					float gripY = (view == mTopGrip ? mTopMenuView.getHeight() : -mGrip.getHeight()) + menuY;
					float shadowY = (view == mTopGrip ? mTopMenuView.getHeight() : -topShadowView.getHeight()) + menuY;
					float gripX = event.getRawX();

					if(view == mTopGrip) gripX += dTopGripX;
					else gripX += dBotGripX;

					// While dragging, x is only clamped; snapping to a stop happens on release.
					if(gripX < limitGripLeft) gripX = limitGripLeft;
					if(gripX > limitGripRight) gripX = limitGripRight;

					view.animate().x(gripX).y(gripY).setDuration(0).start();

					if(view == mTopGrip) {
						mViewPager.animate().y(mTopGrip.getY()).setDuration(0).start();
						mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mViewPager.getWidth(), (int)( mMenuView.getY() - mTopGrip.getY())));

						mTopMenuView.animate().y(menuY).setDuration(0).start();
						topShadowView.animate().y(shadowY).setDuration(0).start();
					} else {
						mViewPager.animate().y(mTopGrip.getY()).setDuration(0).start();
						mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mViewPager.getWidth(), (int)( mMenuView.getY() - mTopGrip.getY())));
						mMenuView.animate().y(menuY).setDuration(0).start();
						botShadowView.animate().y(shadowY).setDuration(0).start();
					}

					break;
				}
				default:
					break;
			}
			return true;
		}

		// Picks hidden or visible by the midpoint. For example, with a bar height of 200, the
		// midpoint is -100, so a release at -120 hides the bar.
		private int getTopMenuLimit(int rawY) {
			if(rawY == limitTopMenuHidden || rawY == limitTopMenuVisible) return rawY;

			if(rawY < (limitTopMenuHidden + limitTopMenuVisible) / 2) {
				return limitTopMenuHidden;
			} else {
				return limitTopMenuVisible;
			}
		}

		// Snaps to top, mid or bot. When limitGripMid is negative, mid equals bot and only two
		// stops remain. For example, with top 1200, mid 1500 and bot 1800, the splits are 1350 and
		// 1650, so a release at 1600 returns 1500.
		private int getBotMenuLimit(int rawY) {
			if(rawY == limitMenuBot || rawY == limitMenuTop) return rawY;

			int top = limitMenuTop;
			int mid = (limitGripMid < 0) ? limitMenuBot : limitMenuMid;
			int bot = limitMenuBot;

			if(rawY < (top + mid) / 2) {
				return top;
			} else if(limitGripMid < 0) {
				return bot;
			} else {
				if (rawY < (mid + bot) / 2) {
					return mid;
				} else {
					return bot;
				}
			}
		}
	};

	/**
	 * Fragment creation goes through getItem only when the fragment manager has no fragment for
	 * the position. instantiateItem records each fragment's tag, so getFragmentAtIndex can find
	 * live fragments later.
	 */
	public class HomePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps page position to fragment tag. Entries are added or overwritten but never removed.
		 */
		private final Map<Integer, String> mFragmentTags = new HashMap<>();
		private final FragmentManager mFragmentManager;

		public HomePagerAdapter(final FragmentManager fm) {
			super(fm);
			this.mFragmentManager = fm;
		}

		@Override
		public Fragment getItem(final int position) {
			// Positions map one-to-one onto location list indices, which is what getCount and
			// every indexOf call in this class rely on.
			final GameLocation page = myGame.getLocationList().get(position);

			if(page.settingKey != null && page.settingKey.equals("infospot")) {
				// The captured position lets the browser's callbacks refresh the first menu for
				// this page.
				return new InfoBrowserPageFragment(new InfoBrowserPageFragment.InfoBrowserListener(){
					@Override
					public void onPageSelected(int collectionPosition) {
						mMenuFragment.setSelectedItemInFirstMenu(page, collectionPosition);
					}

					@Override
					public void showFirstMenu(GameLocation gameLocation) {
						mMenuFragment.updateInfoBrowserMenu(gameLocation);
						checkShowOrHideFirstMenu(position);
					}

					@Override
					public void clearItemOnFirtMenu() {
						mMenuFragment.clearFirstMenu();
						checkShowOrHideFirstMenu(position);
						// Clearing the first menu also blanks the widget title and icon, which
						// belong to the hint that was removed.
						ivWidgetIcon.setImageDrawable(null);
						tvWidgetTitle.setText("");
					}

					@Override
					public void showInfoSpotOnMaps(GameLocation infoSpot) {
						showInfoSpotOnMap(infoSpot);
					}
				});
			} else if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_SCAN_QR_CODE)) {
				// The widget pages only forward info spot picks, which jump to the infospot page.
				// Their page selection callbacks do nothing.
				return new QRScannerWidgetFragment(new PageFragment.PageListener() {
					@Override
					public void onInfoSpotSelected(GameLocation infoSpot) {
						showInfoSpot(infoSpot);
					}

					@Override
					public void onPageSelected(int position, Hint view) {

					}

				});
			} else if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_INFO_CODE)) {
				return new InfoCodeWidgetFragment(new PageFragment.PageListener() {
					@Override
					public void onInfoSpotSelected(GameLocation infoSpot) {
						showInfoSpot(infoSpot);
					}

					@Override
					public void onPageSelected(int position, Hint view) {

					}

				});
			} else if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_BEACON_LIST)) {
				return new BeaconWidgetFragment(new PageFragment.PageListener() {
					@Override
					public void onInfoSpotSelected(GameLocation infoSpot) {
						showInfoSpot(infoSpot);
					}

					@Override
					public void onPageSelected(int position, Hint view) {

					}

				});
			} else if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_INFO_SEARCH)) {
				return new InfoSearchWidgetFragment(new PageFragment.PageListener() {
					@Override
					public void onInfoSpotSelected(GameLocation gameLocation) {
						showInfoSpot(gameLocation);
					}

					@Override
					public void onPageSelected(int i, Hint hint) {

					}
				});
			}
			else {
				// This is the default for a null or unknown key, and also for "maps" locations.
				return new PageFragment(page, new PageFragment.PageListener() {
					@Override
					public void onPageSelected(int position, Hint view) {
						mMenuFragment.setSelectedItemInFirstMenu(page, position);
					}

					@Override
					public void onInfoSpotSelected(GameLocation location) {
						showInfoSpot(location);
					}

				});
			}
		}

		@Override
		public int getCount() {
			return myGame.getLocationList().size();
		}

		/**
		 * The index reaches the page only if the current fragment is a PageFragment or an
		 * InfoBrowserPageFragment; other widgets ignore it.
		 */
		public void setCurrentItemForCurrentPage(final int view) {
			final Fragment fragment = getFragmentAtIndex(mViewPager.getCurrentItem());
			if (fragment instanceof PageFragment) {
				((PageFragment) fragment).showViewAtIndex(view);
			}
			if(fragment instanceof InfoBrowserPageFragment) {
				((InfoBrowserPageFragment)fragment).showViewAtIndex(view);
			}
		}

		public void nextButtonClicked() {
			final Fragment fragment = getFragmentAtIndex(mViewPager.getCurrentItem());
			if (fragment instanceof PageFragment) {
				((PageFragment) fragment).nextButtonClicked();
			}
		}

		public void setCurrentItem(final int page) {
			// setCurrentItem updates getCurrentItem at once, so the lookup below gets the newly
			// chosen page and resets its browser to the collection list.
			mViewPager.setCurrentItem(page, true);

			GameLocation p = myGame.getLocationList().get(page);
			if(p.settingKey != null && p.settingKey.equals("infospot")) {
				Fragment fragment = getFragmentAtIndex(mViewPager.getCurrentItem());
				if(fragment instanceof InfoBrowserPageFragment) {
					((InfoBrowserPageFragment)fragment).backToCollectionList();
				}
			}
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// super returns the fragment already held by the manager or a new one from getItem.
			// Either way, its tag is recorded.
			final Object object = super.instantiateItem(container, position);
			if (object instanceof Fragment) {
				final Fragment fragment = (Fragment) object;
				final String tag = fragment.getTag();
				mFragmentTags.put(position, tag);
			}
			return object;
		}

		public Fragment getFragmentAtIndex(final int position) {
			final String tag = mFragmentTags.get(position);
			// Returns null for a position that was never instantiated.
			if (tag == null) {
				return null;
			}

			return mFragmentManager.findFragmentByTag(tag);
		}

		/**
		 * Jumps to each infospot location and hands it the spot. If no fragment is registered at
		 * that position, the spot is not passed on.
		 */
		public void showInfoSpot(final GameLocation infoSpot) {
			for(GameLocation page : myGame.getLocationList()) {
				if(page.settingKey != null && page.settingKey.equals("infospot")) {
					int position = myGame.getLocationList().indexOf(page);
					mViewPager.setCurrentItem(position);
					Fragment fragment = getFragmentAtIndex(position);
					if(fragment instanceof InfoBrowserPageFragment) {
						((InfoBrowserPageFragment)fragment).showInfoSpot(infoSpot);
					}
				}
			}
		}

		/**
		 * Works like showInfoSpot, but targets pages with the "maps" key and passes the spot to a
		 * PageFragment.
		 */
		public void showInfoSpotOnMap(final GameLocation infoSpot) {
			for(GameLocation page : myGame.getLocationList()) {
				if(page.settingKey != null && page.settingKey.equals(Globals.CONFIG_MAPS)) {
					int position = myGame.getLocationList().indexOf(page);
					mViewPager.setCurrentItem(position);
					Fragment fragment = getFragmentAtIndex(position);
					if(fragment instanceof PageFragment) {
						((PageFragment)fragment).showInfoSpotOnMaps(infoSpot);
					}
				}
			}
		}

	}

}
