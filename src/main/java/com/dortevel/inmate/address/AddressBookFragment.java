/*
 * Shows saved addresses and lets the user add, edit, delete or pick one, inside either the address
 * book activity or the home activity. It acts as view for the presenter from
 * AddressBookPresenter.getInstance(), which it attaches and starts once and then points at itself
 * on every view creation. The list is refetched on each resume and comes back through
 * addAddressList. Toolbar menu items 0 (add) and 1 (delete) are toggled by selection and list
 * state. In the address book activity, add and edit swap fragments in the shared container;
 * elsewhere they start that activity with a screen extra.
 */
package com.dortevel.inmate.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.addAddress.AddAddressFragment;
import com.dortevel.inmate.address.editAddress.EditAddressFragment;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.pictureCard.doubleSided.DoubleSidedPictureCardEditActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;
import com.dortevel.inmate.postcard.PostCardActivity;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class AddressBookFragment extends Fragment implements AddressBookContract.View, AddressBookAdapter.OnItemClickListener {

    private final String TAG = AddressBookFragment.class.getSimpleName();

    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private final String FROM_ACTIVITY = "from_activity";
    private final String SCREEN = "screen";
    private final String ADDRESS = "address";

    /**
     * Menu indexes, not ids: the inflated menu must list the add item first and the delete item
     * second.
     */
    private final int ADD_ADDRESS_MENU_ITEM = 0, DELETE_ADDRESS_MENU_ITEM = 1;


    /**
     * Restored from saved state so that a load running before recreation still shows its progress
     * overlay.
     */
    private boolean isProgressBarVisible = false;
    private MaterialButton addAddressButton;
    private Group addAddressGroup;
    private FrameLayout progressBarGroup;
    /**
     * Last list delivered by the presenter; positions reported by the adapter index into it.
     */
    private ArrayList<Address> addressArrayList;
    private AddressBookPresenter addressBookPresenter;
    private AddressBookAdapter addressBookAdapter;
    private RecyclerView addressRecyclerView;

    private Toolbar toolbar;

    private Menu menu;
    private AppCompatDialog appCompatDialog;
    /**
     * Address chosen by long press and deleted when the dialog is confirmed; null once the
     * selection is cleared.
     */
    private Address addressToBeDeleted;
    private View rootView;
    private Snackbar snackbar;
    private ConstraintLayout noInternetViewContainer;


    public AddressBookFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as the presenter and the
        // address list carry over while the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getValueFromSavedInstance(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_address_list, container, false);
        addAddressButton = (MaterialButton) rootView.findViewById(R.id.add_address_button);
        addAddressGroup = (Group) rootView.findViewById(R.id.add_address_group);
        progressBarGroup = (FrameLayout) rootView.findViewById(R.id.progress_bar_view);
        addressRecyclerView = (RecyclerView) rootView.findViewById(R.id.address_list_recycler_view);
        noInternetViewContainer = (ConstraintLayout) rootView.findViewById(R.id.no_internet_view_container);
        // Picks the toolbar of whichever host activity this runs in; the menu is read from it
        // right after, and setListeners and every menu toggle depend on it.
        if(getActivity() instanceof AddressBookActivity) {
            toolbar = (Toolbar) ((AddressBookActivity)getActivity()).findViewById(R.id.address_book_toolbar);
        } else {
            if(getActivity() instanceof HomeActivity) {
                toolbar = (Toolbar) ((HomeActivity)getActivity()).findViewById(R.id.home_toolbar);
            }
        }
        menu = toolbar.getMenu();
        setListeners();
        // The adapter is set up before the presenter, so a retained list shows at once and later
        // deliveries have an adapter to fill.
        initializeAddressListAdapter();
        initializePresenter(savedInstanceState);
        if (isProgressBarVisible) {
            displayLoadingProgressBar(true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "on resume");
        menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(true);
        // Refetches on every resume, so returning from the add or edit screens shows current data.
        addressBookPresenter.getAddressList();
    }

    private void setListeners() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ic_add:
                        openAddNewAddressScreen();
                        break;
                    case R.id.ic_delete:
                        deleteAddress();
                        break;
                }
                return true;
            }
        });
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddNewAddressScreen();
            }
        });
        rootView.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressBookPresenter.retryApi();
            }
        });
    }

    /**
     * Only an instance without a presenter obtains, attaches and starts one, attaching before
     * starting. A retained instance just rebinds the presenter to itself, because its old view was
     * destroyed.
     */
    private void initializePresenter(Bundle savedInstanceState) {
        if(addressBookPresenter == null) {
            addressBookPresenter = AddressBookPresenter.getInstance();
            addressBookPresenter.onAttachView();
            addressBookPresenter.start();
        }
        addressBookPresenter.setView(this);
    }

    private void initializeAddressListAdapter() {
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        addressBookAdapter = new AddressBookAdapter(this);
        addressRecyclerView.setAdapter(addressBookAdapter);
        // A retained non-empty list is redrawn at once, and a retained empty one shows the
        // add-address prompt. A fresh fragment starts with an empty list.
        if (addressArrayList == null) {
            addressArrayList = new ArrayList<>();
        } else {
            if (addressArrayList.size() > 0) {
                addressRecyclerView.setVisibility(View.VISIBLE);
                addressBookAdapter.setAddressList(addressArrayList);
            } else {
                addAddressGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved progress bar flag is read here and applied to the view once it is
            // inflated.
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE, false);
        }
    }

    private void openAddNewAddressScreen() {
        // Inside the address book activity the add screen replaces this fragment on the back
        // stack, so back returns here; the add item is hidden meanwhile.
        if(getActivity() instanceof AddressBookActivity) {
            menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(false);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.address_book_container, new AddAddressFragment()).addToBackStack(AddAddressFragment.class.getName()).commitAllowingStateLoss();
        } else {
            Intent intent = new Intent(getContext(), AddressBookActivity.class);
            intent.putExtra(SCREEN, AddAddressFragment.class.getSimpleName());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Both dialog choices clear the row highlight; confirming sends the long-pressed address's id
     * to the presenter.
     */
    private void deleteAddress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.delete_message));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addressBookAdapter.setNoSelectedPosition();
                addressBookPresenter.makeDeleteAddressCall(addressToBeDeleted.getAddressId());
                appCompatDialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addressBookAdapter.setNoSelectedPosition();
                appCompatDialog.dismiss();
            }
        });
        appCompatDialog = builder.create();
        appCompatDialog.show();
    }

    @Override
    public void addAddressList(ArrayList<Address> addressArrayList) {
        try {
            this.addressArrayList = addressArrayList;
            noInternetViewContainer.setVisibility(View.GONE);
            // With addresses, the list and the add item show. With a null or empty list, the empty
            // prompt with its own add button shows instead and the add item is hidden.
            if(addressArrayList != null && addressArrayList.size() != 0) {
                addAddressGroup.setVisibility(View.GONE);
                addressRecyclerView.setVisibility(View.VISIBLE);
                menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(true);
            } else {
                addAddressGroup.setVisibility(View.VISIBLE);
                addressRecyclerView.setVisibility(View.GONE);
                menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(false);
            }
            // The adapter gets the same list reference, so the positions it reports index into
            // addressArrayList.
            addressBookAdapter.setAddressList(addressArrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditIconClick(int position) {
        // Same host split as adding: a back-stacked fragment inside the address book activity,
        // otherwise a new activity that carries the address as an extra.
        if (getActivity() instanceof AddressBookActivity) {
            EditAddressFragment editAddressFragment = new EditAddressFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ADDRESS, addressArrayList.get(position));
            editAddressFragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.address_book_container, editAddressFragment).addToBackStack(EditAddressFragment.class.getName()).commitAllowingStateLoss();
        } else {
            Intent intent = new Intent(getContext(), AddressBookActivity.class);
            intent.putExtra(SCREEN, EditAddressFragment.class.getSimpleName());
            intent.putExtra(ADDRESS, addressArrayList.get(position));
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onAddressItemClick(int position) {
        // A tap acts only when a composing screen opened this list: the address goes to the
        // presenter and the host activity closes. Without arguments, taps are ignored.
        if(getArguments() != null) {
            String fromActivity = getArguments().getString(FROM_ACTIVITY);
            if (fromActivity.equals(PostCardActivity.class.getSimpleName()) || fromActivity.equals(LetterEditActivity.class.getSimpleName()) || fromActivity.equalsIgnoreCase(SingleSidedPictureCardEditActivity.class.getSimpleName()) || fromActivity.equalsIgnoreCase(DoubleSidedPictureCardEditActivity.class.getSimpleName())) {
                Address address = addressArrayList.get(position);
                addressBookPresenter.sendAddressOnItemClick(address);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onItemLongPress(int position) {
        // The adapter passes NO_POSITION (-1) when the selection is cleared; then the delete item
        // hides and the add item returns.
        if (position > -1) {
            addressToBeDeleted = addressArrayList.get(position);
            menu.getItem(DELETE_ADDRESS_MENU_ITEM).setVisible(true);
            menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(false);
        } else {
            addressToBeDeleted = null;
            menu.getItem(DELETE_ADDRESS_MENU_ITEM).setVisible(false);
            menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(true);
        }
    }

    @Override
    public void addressDeletedSuccessfully(String message) {
        displayLoadingProgressBar(false);
        showMessage(message);
        // The selection was already cleared when the dialog was confirmed, so the delete item is
        // hidden to match.
        menu.getItem(DELETE_ADDRESS_MENU_ITEM).setVisible(false);
    }

    @Override
    public void displayLoadingProgressBar(boolean visible) {
        if (visible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
        addAddressGroup.setVisibility(View.GONE);
        addressRecyclerView.setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        // Only one snackbar shows at a time; any earlier one is dismissed first.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Attached to the activity's content view and indefinite, so it stays until retry is
        // tapped or another message replaces it.
        snackbar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressBookPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "on stop");
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // With a retained instance, onDestroy runs when the fragment is finally removed, not on
        // rotation, so the presenter stays attached across configuration changes.
        addressBookPresenter.onDetachView();
        // In the address book activity the toolbar outlives this fragment, so both items are
        // hidden for the next screen.
        if(getActivity() instanceof AddressBookActivity) {
            menu.getItem(ADD_ADDRESS_MENU_ITEM).setVisible(false);
            menu.getItem(DELETE_ADDRESS_MENU_ITEM).setVisible(false);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved from the overlay's current visibility rather than from isProgressBarVisible, so it
        // records what is on screen now.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }
}
