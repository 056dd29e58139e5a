/*
 * Hosts one of four image-source child fragments (library, gallery, Facebook albums, Instagram) in
 * a bottom sheet, switched by a bottom navigation bar, plus two camera shortcuts that forward to
 * the hosting activity. The arguments give the aspect ratio, product type and starting tab index,
 * and each child receives the aspect ratio in a fresh bundle. A shared Prefs rotation flag decides
 * whether onCreateView loads a child: tab taps clear it, and getBottomSheetIsVisible sets or
 * clears it from the current tab. A host can read getLastOpenedFragmentPosition and
 * getBottomSheetIsVisible to decide how to reopen the sheet.
 */
package com.dortevel.inmate.postcard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.facebookImages.album.BottomSheetFacebookAlbumListFragment;
import com.dortevel.inmate.galleryImages.BottomSheetGalleryImageListFragment;
import com.dortevel.inmate.imageLibrary.BottomSheetLibraryImageListFragment;
import com.dortevel.inmate.instagramImages.ui.BottomSheetInstagramListFragment;
import com.dortevel.inmate.letter.letterEdit.LetterEditActivity;
import com.dortevel.inmate.pictureCard.doubleSided.PictureCardPageEditActivity;
import com.dortevel.inmate.pictureCard.singleSided.SingleSidedPictureCardEditActivity;

public class BottomSheetImageListFragment extends BottomSheetDialogFragment {
    private final String TAG = BottomSheetImageListFragment.class.getSimpleName();
    /**
     * These keys must match the ones the caller uses when building the arguments, and the same
     * keys are reused for the child fragments' arguments.
     */
    private final String ASPECT_RATIO = "aspect_ratio";
    private final String PRODUCT_TYPE = "product_type";
    private final String IMAGE_LIST_LAST_FRAGMENT_POSITION = "image_list_bottom_sheet_last_fragment";

    private BottomSheetBehavior bottomSheetBehavior;
    private View rootView;
    private AspectRatio imageAspectRatio;
    private String productType;
    /**
     * Holds the incoming arguments at first, then is replaced by each open*Fragment call with the
     * bundle built for the new child.
     */
    private Bundle bundle;
    private ImageView cameraImageView;
    private BottomNavigationView imageListBottomNavigationView;
    private TextView takePictureTextView;
    /**
     * These indices double as positions in the navigation menu, because the selected item is
     * looked up with getMenu().getItem(index), so the menu items must be ordered library, gallery,
     * Facebook, Instagram.
     */
    private final int LIBRARY_FRAGMENT = 0;
    private final int GALLERY_FRAGMENT = 1;
    private final int FACEBOOK_FRAGMENT = 2;
    private final int INSTAGRAM_FRAGMENT = 3;
    /**
     * Starts true and is only ever set to false, by cancel, dismiss or a non-library tab in
     * getBottomSheetIsVisible.
     */
    private boolean isShowing = true;
    private int lastOpenedFragmentPosition = LIBRARY_FRAGMENT;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_image_bottomsheet, container, false);
        imageListBottomNavigationView = rootView.findViewById(R.id.bottom_navigation_view_image_list);
        cameraImageView = rootView.findViewById(R.id.camera_image_view);
        takePictureTextView = rootView.findViewById(R.id.take_picture);
        bundle = getArguments();
        if (bundle != null) {
            imageAspectRatio = bundle.getParcelable(ASPECT_RATIO);
            // Falls back to "1" when the product type key is absent.
            productType = bundle.getString(PRODUCT_TYPE, "1");
            // A missing key gives 0, which is LIBRARY_FRAGMENT.
            lastOpenedFragmentPosition = bundle.getInt(IMAGE_LIST_LAST_FRAGMENT_POSITION);
        }
        // The child is loaded and the tab selected before the listener below is attached, so
        // setting the selection here does not also fire the listener and load the child a second
        // time.
        if(!Prefs.getInstance().getRotation()) {
            openImageFragment(lastOpenedFragmentPosition);
            imageListBottomNavigationView.setSelectedItemId(imageListBottomNavigationView.getMenu().getItem(lastOpenedFragmentPosition).getItemId());
        } else {
            // When the rotation flag is already set, no child transaction is made here and the
            // flag stays set.
            Prefs.getInstance().setRotaionOn(true);
        }

        imageListBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any tab tap clears the rotation flag, so a later onCreateView will load a child
                // again.
                Prefs.getInstance().setRotaionOn(false);
                switch (item.getItemId()) {
                    case R.id.ic_gallery:
                        // Re-tapping the gallery, Facebook or Instagram tab while it is already
                        // showing does nothing.
                        if (lastOpenedFragmentPosition != GALLERY_FRAGMENT) {
                            lastOpenedFragmentPosition = GALLERY_FRAGMENT;
                            openGalleryFragment();
                        }
                        break;

                    case R.id.ic_facebook:
                        if (lastOpenedFragmentPosition != FACEBOOK_FRAGMENT) {
                            lastOpenedFragmentPosition = FACEBOOK_FRAGMENT;
                            openFacebookFragment();
                        }
                        break;

                    case R.id.ic_instagram:
                        if (lastOpenedFragmentPosition != INSTAGRAM_FRAGMENT) {
                            lastOpenedFragmentPosition = INSTAGRAM_FRAGMENT;
                            lastOpenedFragmentPosition = INSTAGRAM_FRAGMENT;
                            openInstagramFragment();
                        }
                        break;

                    case R.id.ic_template:
                        // The library tab is always reloaded, even when it is already open
                        if (lastOpenedFragmentPosition == LIBRARY_FRAGMENT) {
                            // -1 matches no tab, so the check below passes and the library is
                            // opened again.
                            lastOpenedFragmentPosition = -1;
                        }
                        if (lastOpenedFragmentPosition != LIBRARY_FRAGMENT) {
                            lastOpenedFragmentPosition = LIBRARY_FRAGMENT;
                            lastOpenedFragmentPosition = LIBRARY_FRAGMENT;
                            openLibraryFragment();
                        }
                        break;
                }
                // Returning true lets the tapped item be drawn as selected.
                return true;
            }
        });

        cameraImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to openCamera on whichever of the four known activity types hosts this
                // sheet; any other host, or no activity, makes the tap do nothing.
                if(getActivity() instanceof PostCardActivity) {
                    ((PostCardActivity) getActivity()).openCamera();
                }
                else if (getActivity() instanceof LetterEditActivity){
                    ((LetterEditActivity) getActivity()).openCamera();
                }
                else if (getActivity() instanceof SingleSidedPictureCardEditActivity){
                    ((SingleSidedPictureCardEditActivity) getActivity()).openCamera();
                }
                else if (getActivity() instanceof PictureCardPageEditActivity){
                    ((PictureCardPageEditActivity) getActivity()).openCamera();
                }
            }
        });

        // Behaves exactly like the camera icon.
        takePictureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() instanceof PostCardActivity) {
                    ((PostCardActivity) getActivity()).openCamera();
                }
                else if (getActivity() instanceof LetterEditActivity){
                    ((LetterEditActivity) getActivity()).openCamera();
                }
                else if (getActivity() instanceof SingleSidedPictureCardEditActivity){
                    ((SingleSidedPictureCardEditActivity) getActivity()).openCamera();
                }
                else if (getActivity() instanceof PictureCardPageEditActivity){
                    ((PictureCardPageEditActivity) getActivity()).openCamera();
                }
            }
        });
        return rootView;
    }

    /**
     * The parameter shadows the field; a value outside 0–3, such as -1, opens nothing.
     */
    private void openImageFragment(int lastOpenedFragmentPosition) {
        switch (lastOpenedFragmentPosition) {
            case LIBRARY_FRAGMENT:
                openLibraryFragment();
                break;

            case GALLERY_FRAGMENT:
                openGalleryFragment();
                break;

            case FACEBOOK_FRAGMENT:
                openFacebookFragment();
                break;

            case INSTAGRAM_FRAGMENT:
                openInstagramFragment();
                break;

        }
    }

    /**
     * Each open*Fragment builds a new child and replaces whatever is in the container, so only one
     * source is shown at a time. commitAllowingStateLoss lets the swap happen even after state is
     * saved, but then the change may be lost if that saved state is restored. Only the library
     * child also receives the product type.
     */
    private void openLibraryFragment() {
        BottomSheetLibraryImageListFragment fragment = new BottomSheetLibraryImageListFragment();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        bundle.putString(PRODUCT_TYPE, productType);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottom_sheet_container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Gets only the aspect ratio, not the product type.
     */
    private void openGalleryFragment() {
        BottomSheetGalleryImageListFragment fragment = new BottomSheetGalleryImageListFragment();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottom_sheet_container, fragment)
                .commitAllowingStateLoss();
    }

    private void openFacebookFragment() {
        BottomSheetFacebookAlbumListFragment fragment = new BottomSheetFacebookAlbumListFragment();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottom_sheet_container, fragment)
                .commitAllowingStateLoss();
    }

    private void openInstagramFragment() {
        BottomSheetInstagramListFragment fragment = new BottomSheetInstagramListFragment();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottom_sheet_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the Material frame that holds the sheet content; forcing
                // STATE_EXPANDED on show opens the sheet fully instead of at its peek height.
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel and dismiss both mark the sheet as not showing.
        super.onCancel(dialog);
        Log.e(TAG, "onCancel");
        isShowing = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e(TAG, "onDismiss");
        isShowing = false;
    }

    /**
     * Reads the visibility and also updates the rotation flag. Example: with the gallery tab open
     * and the sheet showing, it sets the flag, sets isShowing to false and returns false; with the
     * library tab open it clears the flag and returns isShowing unchanged.
     */
    public boolean getBottomSheetIsVisible() {
        if(lastOpenedFragmentPosition != LIBRARY_FRAGMENT) {
            Prefs.getInstance().setRotaionOn(true);
            isShowing = false;
        } else {
            Prefs.getInstance().setRotaionOn(false);
        }
        return isShowing;
    }

    /**
     * Returns the tab index, 0–3 outside the navigation listener, in the same numbering read from
     * the last-position argument.
     */
    public int getLastOpenedFragmentPosition() {
        return lastOpenedFragmentPosition;
    }
}
