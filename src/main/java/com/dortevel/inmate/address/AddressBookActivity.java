/*
 * Hosts one of three address screens in a single container and keeps the toolbar title in step
 * with the fragment on show. On first creation it reads the intent. A non-null from_activity extra
 * opens the address book list, and the caller name is passed on only for the four composing
 * screens. Otherwise the screen extra picks edit or add. After a restore no transaction runs,
 * because the fragment manager brings back its fragments. Back-stack changes retitle the toolbar,
 * and the toolbar's navigation button acts as back.
 */
package com.dortevel.inmate.address;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortevel.inmate.R;
import com.dortevel.inmate.address.addAddress.AddAddressFragment;
import com.dortevel.inmate.address.editAddress.EditAddressFragment;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.pictureCard.doubleSided.DoubleSidedPictureCardEditActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.postcard.PostCardActivity;

public class AddressBookActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private final String TAG = AddressBookActivity.class.getSimpleName();

    private Toolbar toolbar;

    private final String FROM_ACTIVITY = "from_activity";
    private final String SCREEN = "screen";
    private final String ADDRESS = "address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        toolbar = (Toolbar) findViewById(R.id.address_book_toolbar);
        toolbar.inflateMenu(R.menu.address_menu);
        // One bundle serves whichever fragment is created; it stays unused when no branch needs
        // arguments.
        Bundle bundle = new Bundle();
        // On recreation the fragment manager restores the shown fragment, so a new one is built
        // only when there is no saved state.
        if (savedInstanceState == null) {
            String fromActivity = getIntent().getStringExtra(FROM_ACTIVITY);
            if(fromActivity != null) {
                // open address book screen
                AddressBookFragment addressBookFragment = new AddressBookFragment();
                // The caller name is forwarded only for the postcard, letter and both picture-card
                // editors; the list fragment uses it to decide whether tapping an item returns the
                // address. The first two names match case-insensitively, the last two exactly.
                if (fromActivity.equalsIgnoreCase(PostCardActivity.class.getSimpleName()) || fromActivity.equalsIgnoreCase(LetterEditActivity.class.getSimpleName()) || fromActivity.equals(DoubleSidedPictureCardEditActivity.class.getSimpleName()) || fromActivity.equals(SingleSidedPictureCardEditActivity.class.getSimpleName())) {
                    bundle.putString(FROM_ACTIVITY, fromActivity);
                    addressBookFragment.setArguments(bundle);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.address_book_container, addressBookFragment).commitAllowingStateLoss();
            } else {
                // open edit address screen
                if(getIntent().getStringExtra(SCREEN).equals(EditAddressFragment.class.getSimpleName())) {
                    toolbar.setTitle("Edit Address");
                    EditAddressFragment editAddressFragment = new EditAddressFragment();
                    // The address parcel is passed on under the same ADDRESS key it arrived with.
                    bundle.putParcelable(ADDRESS, getIntent().getParcelableExtra(ADDRESS));
                    editAddressFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.address_book_container, editAddressFragment).commitAllowingStateLoss();
                }
                // open add address screen
                else {
                    // If the screen extra matches neither fragment name, nothing is placed in the
                    // container and the toolbar keeps its default title.
                    if(getIntent().getStringExtra(SCREEN).equals(AddAddressFragment.class.getSimpleName())) {
                        toolbar.setTitle("New Address");
                        getSupportFragmentManager().beginTransaction().replace(R.id.address_book_container, new AddAddressFragment()).commitAllowingStateLoss();
                    }
                }
            }
        }
        // Registered on every creation, including restores, so the title stays correct after back
        // navigation.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackStackChanged() {
        // Only the first fragment in the manager's list decides the title; with no fragments the
        // list title is used.
        if(getSupportFragmentManager().getFragments().size() > 0) {
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            if (fragment instanceof AddAddressFragment) {
                toolbar.setTitle("New Address");
            } else {
                if(fragment instanceof EditAddressFragment) {
                    toolbar.setTitle("Edit Address");
                } else {
                    toolbar.setTitle("Address Book");
                }
            }
        } else {
            toolbar.setTitle("Address Book");
        }
    }
}
