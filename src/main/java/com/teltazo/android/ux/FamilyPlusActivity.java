/*
 * Hosts three main sections as swipeable pages tied to action-bar tabs, and reacts to sync
 * broadcasts by flagging sections stale and recolouring their tab status icons. onCreate builds
 * the three fragments, hands them to the pager adapter, adds one tab per title and registers a
 * local receiver, which onDestroy unregisters. The three need-refresh flags are shared by the
 * receiver, onResume and the refresh methods: most refresh methods clear a flag only once a
 * visible fragment has updated, and getTabIcon reads the flags to choose gray, green or red.
 * Password, security and deleted-account events show dialogs, and the logout dialogs restart the
 * process at the splash screen.
 */
package com.teltazo.android.ux;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.LoginHelper;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.live.LivePlusService;
import com.teltazo.android.ux.contact.ContactMockupFragment;
import com.teltazo.android.ux.im.ImIndexFragment;
import com.teltazo.android.ux.photo.PhotoIndexFragment;
import com.teltazo.android.ux.photo.cart.CartManager;
import com.teltazo.android.ux.photo.cart.UploadCartActivity;
import com.teltazo.sqlite.service.UserService;

/**
 * The activity is its own tab listener, so tab clicks move the pager and pager swipes select tabs,
 * keeping both in step.
 */
@SuppressLint("NewApi")
public class FamilyPlusActivity extends FragmentActivity implements ActionBar.TabListener {

    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    ViewPager mViewPager;
    SyncPingStateReceiver mSyncPingStateReceiver;

    public DisplayMetrics dm;

    /**
     * Created in onCreate; instantiateItem overwrites them with whatever instance the fragment
     * manager hands back, so after a restore they point at the live fragments.
     */
    public ContactMockupFragment contactMockupFragment = null;
    public ImIndexFragment imIndexFragment = null;
    public PhotoIndexFragment localPhotoIndexFragment = null;
    /**
     * Stale flags set by the receiver; getTabIcon turns a flagged tab red, and the refresh methods
     * clear them.
     */
    boolean needContactIndexFragmentRefresh = false;
    boolean needPhotoIndexFragmentRefresh = false;
    boolean needImIndexFragmentRefresh = false;
    /**
     * Tabs at positions 0, 1 and 2, cached after they are added; the receiver and onResume set
     * their icons directly.
     */
    ActionBar.Tab tab1 = null;
    ActionBar.Tab tab2 = null;
    ActionBar.Tab tab3 = null;
    CharSequence[] titles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.restartOnError(this);

        dm = new DisplayMetrics();
        // Filled once; the public field exposes the screen size in pixels to code holding this
        // activity.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(R.layout.activity_main);
        AppHelper.cleanMemory();
        // The fragments must exist before the adapter is built, because getItem returns these
        // fields instead of creating new instances.
        contactMockupFragment = new ContactMockupFragment();
        imIndexFragment = new ImIndexFragment();
        localPhotoIndexFragment = new PhotoIndexFragment();
        FragmentManager localFragmentManager = getSupportFragmentManager();
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(localFragmentManager, this);
        // Set up the action bar.
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_bg));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between sections.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Selecting the tab here fires onTabSelected, which sets the pager to the same item and
        // recolours the icon.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between different app sections, select the corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        titles = new CharSequence[3];
        titles[0] = getResources().getText(R.string.tab1_title);
        titles[1] = getResources().getText(R.string.tab2_title);
        titles[2] = getResources().getText(R.string.tab3_title);
        
        // Every tab starts gray; onTabSelected swaps in the colour from getTabIcon.
        for (int i = 0; i < titles.length; i++) {
            actionBar.addTab(actionBar.newTab()
                            .setText(titles[i])
                            .setIcon(R.drawable.ic_status_gray_small)
                            .setTabListener(this));
        }
        // Fetched by index after creation, so tab1 to tab3 match pager positions 0 to 2.
        tab1 = actionBar.getTabAt(0);
        tab2 = actionBar.getTabAt(1);
        tab3 = actionBar.getTabAt(2);
        // Only on first launch is the middle tab, position 1, selected; with saved state this call
        // is skipped.
        if(savedInstanceState == null) {
            actionBar.setSelectedNavigationItem(1);
        }
        // Only local broadcasts with this action and the default category reach the receiver; it
        // must be unregistered in onDestroy or it keeps referencing the destroyed activity.
        IntentFilter statusIntentFilter = new IntentFilter("com.teltazo.android.service.sync.BROADCAST");
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mSyncPingStateReceiver = new SyncPingStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncPingStateReceiver, statusIntentFilter);
        
    }

    @Override
    public void onDestroy() {
        // The null check and reset make a repeated onDestroy harmless.
        if(mSyncPingStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncPingStateReceiver);
            mSyncPingStateReceiver = null;
        }
        
        // Dropping the fragment references lets them be collected with the activity.
        contactMockupFragment = null;
        imIndexFragment = null;
        localPhotoIndexFragment = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, not auto-repeat, is taken; returning true suppresses the default
        // back handling, so the activity stays alive behind other tasks.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back key moves the task to the background instead of finishing
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    MenuItem cartMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is recognised by its title, and the reference is kept so updatePicCartNumber
        // can change its icon later.
        MenuItem actionItem = menu.add(MENU_CART);
        actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        cartMenuItem = actionItem;
        updatePicCartNumber();
        return true;
    }
    
    /**
     * Serves both as the visible menu title and as the key matched in onOptionsItemSelected;
     * changing it changes both.
     */
    static String MENU_CART = "Cart Button";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(MENU_CART.equalsIgnoreCase(item.getTitle().toString())) {
            cartMenuItem = item;
            showPhotoCart();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
        // getTabIcon compares this position with the currently selected tab to choose green, or
        // red for a flagged photo tab.
        tab.setIcon(getTabIcon(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Unselected tabs always turn gray here even when flagged; red returns only when
        // getTabIcon is next applied to that tab or onResume sets it.
        tab.setIcon(R.drawable.ic_status_gray_small);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Nothing to do for reselected tabs.
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the sections of
     * the app.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set only by the two-argument constructor; getItem and instantiateItem read and write the
         * activity's fragment fields through it.
         */
        private FamilyPlusActivity activity;
        public AppSectionsPagerAdapter(FragmentManager fm, FamilyPlusActivity context) {
            super(fm);
            activity = context;
            
        }
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is contacts, 1 photos, 2 IM; any other position falls back to the contact
            // fragment.
            switch (position) {
                case 1:
                    return activity.localPhotoIndexFragment;
                case 2:
                    return activity.imIndexFragment;
                case 0:
                default:
                    return activity.contactMockupFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already in the fragment manager under its
            // tag, otherwise adds the one from getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment manager may hand back a restored fragment, so the fields follow it.
            switch (position) {
                case 1:
                    // Each cast must match the type getItem returns for the same position, or a
                    // ClassCastException follows.
                    activity.localPhotoIndexFragment = (PhotoIndexFragment) fragment;
                    break;
                case 2:
                    activity.imIndexFragment = (ImIndexFragment) fragment;
                    break;
                case 0:
                default:
                    activity.contactMockupFragment = (ContactMockupFragment) fragment;
                    break;
            }
            return fragment;
        }
        
        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate, since tab and pager positions are
            // used interchangeably.
            return 3;
        }
    }

    /**
     * Acts only when flagged; if the fragment is absent or hidden the flag stays set so a later
     * call retries, but the photo tab icon is recomputed either way.
     */
    public void refreshPhotoIndexFragment() {
        if(!needPhotoIndexFragmentRefresh)
            return;
        if(localPhotoIndexFragment != null && localPhotoIndexFragment.isVisible()) {
            localPhotoIndexFragment.updateMainView();
            needPhotoIndexFragmentRefresh = false;
        } 
        tab2.setIcon(getTabIcon(tab2.getPosition()));
    }
    

    /**
     * Unlike refreshPhotoIndexFragment, updates whenever the fragment exists and clears the flag
     * even if nothing was updated.
     */
    public void updatePhotoIndexFragment() {
        if(localPhotoIndexFragment != null) {
            localPhotoIndexFragment.updateMainView();
        }
        needPhotoIndexFragmentRefresh = false;
        tab2.setIcon(getTabIcon(tab2.getPosition()));
    }

    /**
     * Same rule as the photo refresh, visible then clear, but with no icon change.
     */
    public void refreshContactIndexFragment() {
        if(!needContactIndexFragmentRefresh)
            return;
        if(contactMockupFragment != null && contactMockupFragment.isVisible()) {
            contactMockupFragment.updateMainView();
            needContactIndexFragmentRefresh = false;
        }
    }
    
    /**
     * Calls updateUX instead of updateMainView; the IM tab icon is left to the caller.
     */
    public void refreshImIndexFragment() {
        if(!needImIndexFragmentRefresh)
            return;
        if(imIndexFragment != null && imIndexFragment.isVisible()) {
            imIndexFragment.updateUX();
            needImIndexFragmentRefresh = false;
        }
    }

    /**
     * Forces an update whenever the fragment exists and leaves the contact flag untouched.
     */
    public void updateContactIndexFragment() {
        if(contactMockupFragment != null)
            contactMockupFragment.updateMainView();
    }
    
    public boolean photoIndexFragmentNeedRefresh() { return needPhotoIndexFragmentRefresh;}
    
    /**
     * Example: tab 1 selected with the photo flag set gives red; tab 2 selected gives green even
     * with the IM flag set; tab 0 is never red; positions outside 0 to 2 stay gray.
     */
    public int getTabIcon(int tabPosition) {
        final int tabIconGreen = R.drawable.ic_status_green;
        final int tabIconGray = R.drawable.ic_status_gray_small;
        final int tabIconRed = R.drawable.ic_status_red;
        int tab = tabPosition;
        // Reads the selection at call time and needs a selected tab to exist.
        int curPosition = getActionBar().getSelectedTab().getPosition();
        int icon = tabIconGray;
        if(tab == 0) {
            if(curPosition == tab) {
                icon = tabIconGreen;
            } else {
                icon = tabIconGray;
            }
        } else if(tab == 1) {
            if(curPosition == tab) {
                // show green circle only if index fragment has refreshed
                if(needPhotoIndexFragmentRefresh)
                    icon = tabIconRed;
                else 
                    icon = tabIconGreen;
            } else {
                if(needPhotoIndexFragmentRefresh)
                    icon = tabIconRed;
                else 
                    icon = tabIconGray;
            }
        } else if(tab == 2) {
            if(curPosition == tab) {
                icon = tabIconGreen;
            } else {
                if(needImIndexFragmentRefresh)
                    icon = tabIconRed;
                else 
                    icon = tabIconGray;
            }
        }
        return icon;
    }
    
    /**
     * The session flag is cleared after showing, so onResume will not repeat the dialog; its
     * button jumps to the IM tab.
     */
    private void security() {
        String description = "模拟中...";
        Utilities.showSecurityDialog(this, description, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActionBar().setSelectedNavigationItem(2);
            }
        });
        AppHelper.getCloudSession().setSecurityAlert(false);
    }
    /**
     * The stored login for the current user is cleared before the dialog appears; its button logs
     * out.
     */
    private void pwdChanged() {
        UserService userService = new UserService(this);
        userService.cleanFcpUserLogin(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());

        String description = "密码改变， 请重新登录！";
        Utilities.showSecurityDialogPwd(this, description, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fcpUserLogout();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // A deleted home account ends resume work early; homeAcctDeleted handles sign-out.
        if(AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getDeleteDate() != null) {
            homeAcctDeleted();
            return;
        }
        // The receiver sets the contact flag only together with the other two, so it triggers a
        // retry of all three refreshes now that a fragment may be visible.
        if(needContactIndexFragmentRefresh) {
            refreshContactIndexFragment();
            refreshPhotoIndexFragment();
            refreshImIndexFragment();
        }
        // Re-applies red, since onTabUnselected may have turned the flagged photo tab gray.
        if(needPhotoIndexFragmentRefresh) {
            tab2.setIcon(R.drawable.ic_status_red);
        }
        // Unread letters decide the IM flag on each resume, overriding what the receiver set.
        if( ImService.haveUnreadLetters()) {
            needImIndexFragmentRefresh = true;
            tab3.setIcon(R.drawable.ic_status_red);
        } else {
            needImIndexFragmentRefresh = false;
            tab3.setIcon(getTabIcon(tab3.getPosition()));
        }
        refreshImIndexFragment();
      
        // At most one dialog per resume, with the password change checked first.
        if(AppHelper.getCloudSession().isPwdChanged()) {
            pwdChanged();
        } else if(AppHelper.getCloudSession().isSecurityAlert()) {
            security();
        }
    }
    
    /**
     * LocalBroadcastManager delivers on the main thread, so fields and views are touched directly.
     */
    private class SyncPingStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra defaults to 4, which no case handles, so such broadcasts are
            // ignored.
            int status = intent.getIntExtra("com.teltazo.android.service.sync.STATUS", 4);
            switch (status) {
                case 11:
                    // needs refresh contact index fragment UX
                    needContactIndexFragmentRefresh = true;
                    needPhotoIndexFragmentRefresh = true;
                    needImIndexFragmentRefresh = true;
                    // Each refresh clears its flag only when its fragment is visible, so hidden
                    // sections stay flagged and their tabs show red.
                    refreshContactIndexFragment();
                    refreshPhotoIndexFragment();
                    tab3.setIcon(getTabIcon(tab3.getPosition()));
                    refreshImIndexFragment();
                    tab2.setIcon(getTabIcon(tab2.getPosition()));
                    break;
                // Marks photos stale without refreshing the fragment; the tab stays red until a
                // photo refresh clears the flag.
                case 12:
                    needPhotoIndexFragmentRefresh = true;
                    tab2.setIcon(getTabIcon(tab2.getPosition()));
                    break;
                case 13:
                    needImIndexFragmentRefresh = true;
                    tab3.setIcon(getTabIcon(tab3.getPosition()));
                    refreshImIndexFragment();
                    break;
                case 15:
                    // The dialog appears only with window focus; otherwise the session flag defers
                    // it to onResume.
                    if(hasWindowFocus()) {
                        security();
                    } else {
                        AppHelper.getCloudSession().setSecurityAlert(true);
                    }
                    break; 
                case 16:    
                    if(hasWindowFocus()) {
                        pwdChanged();
                    } else {
                        AppHelper.getCloudSession().setPwdChanged(true);
                    }
                    break; 
                case 17:
                    imIndexFragment.updateLiveDescView();
                    break;
                // Both statuses clear live sessions, flag every section, refresh what is visible
                // and jump to the photo tab.
                case 100:
                case 101:
                    LivePlusService.sessionsClear();
                    
                    needContactIndexFragmentRefresh = true;
                    needPhotoIndexFragmentRefresh = true;
                    needImIndexFragmentRefresh = true;
                    refreshContactIndexFragment();
                    refreshPhotoIndexFragment();
                    refreshImIndexFragment();
                    tab2.setIcon(getTabIcon(tab2.getPosition()));
                    tab3.setIcon(getTabIcon(tab3.getPosition()));
                    getActionBar().setSelectedNavigationItem(1);
                    break;
                default:
                    break;
            }

        }
    }
    
    private void homeAcctDeleted() {
        UserService userService = new UserService(this);
        userService.cleanFcpUserLogin(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
        
        // Clears the remembered credentials in the "login" preferences before the dialog forces
        // logout.
        SharedPreferences preference = getSharedPreferences("login", 0);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("acctAuth_rememberme", false);
        editor.putString("home_acct", "");
        editor.putString("acctAuth_password", "");
        editor.putString("person_no", "");
        // commit writes synchronously, so the cleared values are stored before the process can be
        // restarted.
        editor.commit();
        
        String description = "帐号已删除， 请退出应用！";
        Utilities.showSecurityDialogPwd(this, description, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fcpUserLogout();
            }
        });
    }
    
    private void fcpUserLogout() {
        LoginHelper.cleanLoginInfo();
        Intent nextIntent = new Intent(this, SplashActivity.class);
        // ProcessPhoenix restarts the whole process at SplashActivity, so no in-memory state from
        // this session survives.
        ProcessPhoenix.triggerRebirth(this, nextIntent);
    }
    
    public void updatePicCartNumber() {
        // Does nothing before the menu exists; onCreateOptionsMenu calls it again once the item is
        // created.
        if(cartMenuItem == null) return;
        int cnt = CartManager.getPicCartLocalPreCount();
        // Any positive pre-count shows one icon; zero or below shows the other.
        if(cnt > 0) {
            cartMenuItem.setIcon(R.drawable.more2);
        } else {
            cartMenuItem.setIcon(R.drawable.plus);
        }
    }
    
    // 返回已选照片箱
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 matches showPhotoCart's request code; the result code is ignored, so the cart icon
        // is refreshed even when the user cancels.
        if (requestCode == 2000) {

            updatePicCartNumber();

        }
    }
    public void showPhotoCart() {
        Intent intent = new Intent(this, UploadCartActivity.class);

        startActivityForResult(intent, 2000);
    }
    
}
