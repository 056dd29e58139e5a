/*
 * Runs the home screen: a toolbar with a drawer toggle, a navigation drawer with a profile header,
 * a bottom navigation bar, and the container that holds HomeFragment. onCreate restores the saved
 * tab index, binds the views, fills the drawer header from Prefs, and may send a notification
 * launch with an empty UUID to LoginActivity. It then resizes the bottom labels, wires the toggle
 * and the listeners, and adds HomeFragment only on a fresh start. lastBottomSheetSelection is
 * shared by the bottom listener, the drawer listener, onResume and the saved state, so that
 * tapping the current tab again does not reopen its screen. The cart, orders and address tabs open
 * separate activities; only the home tab swaps the fragment.
 */
package com.dortevel.inmate.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.AddressBookActivity;
import com.dortevel.inmate.address.AddressBookFragment;
import com.dortevel.inmate.cart.CartItemListActivity;
import com.dortevel.inmate.contactUs.ContactUsActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.faq.FAQActivity;
import com.dortevel.inmate.login.LoginActivity;
import com.dortevel.inmate.order.OrderListActivity;
import com.dortevel.inmate.order.OrderListFragment;
import com.dortevel.inmate.policy.PolicyActivity;
import com.dortevel.inmate.profile.ProfileActivity;
import com.dortevel.inmate.savedItems.SavedItemListActivity;
import com.dortevel.inmate.termsOfUse.TermsOfUseActivity;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

public class HomeActivity extends AppCompatActivity {

    /**
     * Bundle key under which lastBottomSheetSelection is written in onSaveInstanceState and read
     * back in getValueSavedInstanceState.
     */
    private final String LAST_BOTTOM_NAVIGATION_SELECTION = "last_bottom_navigation_selection";
    private ImageView incomLogoImageView;
    private ConstraintLayout navigationProfileView;
    private ImageView navigationProfileImage;
    private TextView navigationProfileName;
    private Toolbar toolbar;
    private BottomNavigationView bottomNavigationView;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Prefs sharedPreferences;
    /**
     * Holds one of HOME_SCREEN, CART_SCREEN, ORDER_SCREEN or ADDRESS_SCREEN; it starts at
     * HOME_SCREEN (0) because HomeFragment is shown first.
     */
    private int lastBottomSheetSelection = 0;
    private final int HOME_SCREEN = 0;
    private final int CART_SCREEN = 1;
    private final int ORDER_SCREEN = 2;
    private final int ADDRESS_SCREEN = 3;
    /**
     * Extra key sent to AddressBookActivity, with the value "HomeActivity" from getSimpleName().
     */
    private final String FROM_ACTIVITY = "from_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        sharedPreferences = Prefs.getInstance();
        // Restores the tab index before any listener is attached, so the first selection event is
        // compared with the restored value.
        getValueSavedInstanceState(savedInstanceState);
        toolbar = findViewById(R.id.home_toolbar);
        incomLogoImageView = findViewById(R.id.incom_logo_view);
        drawerLayout = findViewById(R.id.home_drawer_layout);
        bottomNavigationView = findViewById(R.id.home_bottom_navigation_view);
        navigationView = findViewById(R.id.home_navigation_view);
        // Header index 0 is the drawer header inflated into NavigationView; all three profile
        // views are looked up inside it.
        navigationProfileView = navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_view);
        navigationProfileImage = navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_icon);
        navigationProfileName = navigationView.getHeaderView(0).findViewById(R.id.navigation_profile_name);
        // Fills the header once at startup; onDrawerOpened fills it again each time the drawer
        // opens.
        setNavigationProfileImageData();
        checkNotificationIntent();
        setBottomNavigationViewTextSize();
        initializeNavigationDrawer();
        // The toggle must exist before it is registered here, so initializeNavigationDrawer has to
        // run first; syncState then matches the toolbar icon to the drawer's current open or
        // closed state.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        setViewClickListeners();
        // On recreation the fragment manager restores the container's fragment itself, so a new
        // HomeFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            openHomeScreen();
        }
    }

    private void getValueSavedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt yields 0, which is HOME_SCREEN, when the key is absent.
            lastBottomSheetSelection = savedInstanceState.getInt(LAST_BOTTOM_NAVIGATION_SELECTION);
        }
    }

    private void initializeNavigationDrawer() {
        // Links the toolbar's navigation icon to the drawer; the two strings are the open and
        // close descriptions that the toggle uses for accessibility.
        actionBarDrawerToggle = new ActionBarDrawerToggle(HomeActivity.this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Refreshes the name and image on every open, so changes to the stored profile
                // show up without recreating the activity.
                setNavigationProfileImageData();
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() returns null when no view has focus; the
                    // NullPointerException this causes is caught below, and syncState is then
                    // skipped.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    syncState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void checkNotificationIntent() {
        // Acts only when the launch intent carries the extra "data" with the exact value
        // "notification".
        if (getIntent() != null && getIntent().getStringExtra("data") != null &&
                getIntent().getStringExtra("data").equals("notification")) {
            // An empty UUID in Prefs sends the user to LoginActivity, and this activity is
            // finished.
            if (Prefs.getInstance().getUUID().isEmpty()) {
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void setBottomNavigationViewTextSize() {
        for (int i = 0; i < bottomNavigationView.getChildCount(); i++) {
            // Each direct child is cast to BottomNavigationMenuView; a child of another type would
            // throw ClassCastException.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(i);
            for (int j = 0; j < menuView.getChildCount(); j++) {
                // largeLabel and smallLabel are the label ids inside each Material item view;
                // giving both the same size and no padding keeps the label the same size whichever
                // of the two is shown.
                View label = menuView.getChildAt(j).findViewById(R.id.largeLabel);
                if (label instanceof TextView) {
                    ((TextView) label).setPadding(0, 0, 0, 0);
                    ((TextView) label).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_navigation_view_small_text_size));
                }
                View smallLabel = menuView.getChildAt(j).findViewById(R.id.smallLabel);
                if (smallLabel instanceof TextView) {
                    ((TextView) smallLabel).setPadding(0, 0, 0, 0);
                    ((TextView) smallLabel).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bottom_navigation_view_small_text_size));
                }
            }
        }
    }

    /**
     * Makes the selected tab match the visible fragment after returning from another screen. The
     * fragment at index 0 is read. Glide's SupportRequestManagerFragment may occupy index 0, and
     * then index 1 is used when present.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = null;
        // With an empty fragment list nothing is selected; otherwise setSelectedItemId fires the
        // bottom listener, so after returning from the cart (index CART_SCREEN) the home tab is
        // reselected, the index becomes HOME_SCREEN and HomeFragment is replaced.
        if (getSupportFragmentManager().getFragments().size() > 0) {
            fragment = getSupportFragmentManager().getFragments().get(0);
            if (fragment instanceof SupportRequestManagerFragment
                    && getSupportFragmentManager().getFragments().size() > 1) {
                fragment = getSupportFragmentManager().getFragments().get(1);
            }
            if (fragment instanceof HomeFragment) {
                bottomNavigationView.setSelectedItemId(R.id.home_option);
            } else if (fragment instanceof OrderListFragment) {
                bottomNavigationView.setSelectedItemId(R.id.orders_option);
            } else if (fragment instanceof AddressBookFragment) {
                bottomNavigationView.setSelectedItemId(R.id.address_book_option);
            }
        }
    }

    private void setNavigationProfileImageData() {
        // Shows "Guest" when the stored first name is null or empty.
        if (sharedPreferences.getUserFirstName() != null && !sharedPreferences.getUserFirstName().isEmpty()) {
            navigationProfileName.setText(sharedPreferences.getUserFirstName());
        } else {
            navigationProfileName.setText("Guest");
        }

        // The progress drawable is Glide's placeholder while the image loads.
        CircularProgressDrawable circularProgressDrawable = Utility.getImageProgressBar();
        if (sharedPreferences.getUserProfileImage() != null && !sharedPreferences.getUserProfileImage().isEmpty()) {
            // Gives the circle-cropped image a 1-pixel inset inside its view.
            navigationProfileImage.setPadding(1, 1, 1, 1);
            GlideApp.with(this).load(sharedPreferences.getUserProfileImage()).placeholder(circularProgressDrawable).
                    circleCrop().into(navigationProfileImage);
        } else {
            // Stops the drawable, which is never shown in this branch.
            circularProgressDrawable.stop();
        }
    }

    private void setViewClickListeners() {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The toolbar menu is cleared on every tab selection, so only the address tab,
                // which inflates it again, shows toolbar actions.
                toolbar.getMenu().clear();
                switch (item.getItemId()) {
                    case R.id.home_option:
                        incomLogoImageView.setVisibility(View.VISIBLE);
                        // Replaces the fragment only when arriving from another tab; tapping home
                        // while already on it just shows the logo.
                        if (lastBottomSheetSelection != HOME_SCREEN) {
                            lastBottomSheetSelection = HOME_SCREEN;
                            openHomeScreen();
                        }
                        return true;
                    case R.id.cart_option:
                        // The toolbar title and logo are not changed for the cart tab; the
                        // activity opens only if the cart is not already the last selection.
                        if (lastBottomSheetSelection != CART_SCREEN) {
                            lastBottomSheetSelection = CART_SCREEN;
                            Intent intent = new Intent(HomeActivity.this, CartItemListActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    case R.id.orders_option:
                        toolbar.setTitle(R.string.my_orders);
                        incomLogoImageView.setVisibility(View.GONE);
                        if (lastBottomSheetSelection != ORDER_SCREEN) {
                            lastBottomSheetSelection = ORDER_SCREEN;
                            Intent intent = new Intent(HomeActivity.this, OrderListActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    case R.id.address_book_option:
                        // address_menu is inflated on every selection; when the address tab is
                        // already current, the else branch makes its first item visible.
                        toolbar.inflateMenu(R.menu.address_menu);
                        toolbar.setTitle(R.string.address_book);
                        incomLogoImageView.setVisibility(View.GONE);
                        if (lastBottomSheetSelection != ADDRESS_SCREEN) {
                            lastBottomSheetSelection = ADDRESS_SCREEN;
                            Intent intent = new Intent(HomeActivity.this, AddressBookActivity.class);
                            intent.putExtra(FROM_ACTIVITY, HomeActivity.class.getSimpleName());
                            startActivity(intent);
                        } else {
                            toolbar.getMenu().getItem(0).setVisible(true);
                        }
                        return true;
                }
                // Returning false for any other id leaves the tapped item unselected.
                return false;
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ic_home:
                        // Leaving the address tab resets the index to HOME_SCREEN first, so the
                        // setSelectedItemId call that follows, which fires the bottom listener,
                        // clears the toolbar menu but does not open a second HomeFragment.
                        if (lastBottomSheetSelection == ADDRESS_SCREEN) {
                            lastBottomSheetSelection = HOME_SCREEN;
                            toolbar.getMenu().getItem(0).setVisible(false);
                            bottomNavigationView.setSelectedItemId(R.id.home_option);
                        }
                        // A new HomeFragment replaces the container content on every tap of the
                        // drawer's home item; commitAllowingStateLoss lets this commit even after
                        // the state has been saved, but the change may then be lost on restore.
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).
                                commitAllowingStateLoss();
                        break;

                    case R.id.ic_my_orders:
                        Intent intent1 = new Intent(HomeActivity.this, OrderListActivity.class);
                        startActivity(intent1);
                        break;

                    case R.id.ic_saved_items:
                        Intent intent2 = new Intent(HomeActivity.this, SavedItemListActivity.class);
                        startActivity(intent2);
                        break;

                    case R.id.ic_terms_of_use:
                        Intent intent3 = new Intent(HomeActivity.this, TermsOfUseActivity.class);
                        startActivity(intent3);
                        break;

                    case R.id.ic_policy:
                        Intent intent4 = new Intent(HomeActivity.this, PolicyActivity.class);
                        startActivity(intent4);
                        break;

                    case R.id.ic_faq:
                        Intent intent5 = new Intent(HomeActivity.this, FAQActivity.class);
                        startActivity(intent5);
                        break;

                    case R.id.ic_contact_us:
                        Intent intent6 = new Intent(HomeActivity.this, ContactUsActivity.class);
                        startActivity(intent6);
                        break;
                }
                // The drawer closes after any item, including ids not matched above, and true
                // marks the item as selected.
                drawerLayout.closeDrawers();

                return true;
            }
        });
        navigationProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo is hidden before the profile screen opens, and the drawer is closed
                // after it starts.
                incomLogoImageView.setVisibility(View.GONE);
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                startActivity(intent);
                drawerLayout.closeDrawers();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Written before calling super so the value is stored in the same bundle that is passed to
        // onCreate on recreation.
        savedInstanceState.putInt(LAST_BOTTOM_NAVIGATION_SELECTION, lastBottomSheetSelection);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void openHomeScreen() {
        // replace removes whatever fragment is in R.id.container and adds a fresh HomeFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).
                commitAllowingStateLoss();
    }
}
