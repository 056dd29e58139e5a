/*
 * Hosts the picker used to choose photos for a print order, swapping gallery, Facebook and
 * Instagram fragments into one container from a bottom navigation bar. Selection state lives in
 * static lists and a count on PhotoPrintActivity. Child screens fill the temporary list. The
 * toolbar save action copies it into the saved list once the count is between 5 and 20. Back
 * navigation either discards the temporary picks or re-marks the saved ones. Across rotation,
 * onRetainCustomNonConfigurationInstance and a rotation flag in Prefs decide whether onCreate
 * builds a new fragment or keeps the restored one.
 */
package com.dortevel.inmate.photoPrint;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dortevel.inmate.R;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.photoPrint.facebook.FacebookAlbumListFragmentForPrint;
import com.dortevel.inmate.photoPrint.gallery.GalleryImageListForPrintFragment;
import com.dortevel.inmate.photoPrint.instagram.InstagramListFragmentForPrint;

public class SelectImageForPrintActivity extends AppCompatActivity implements ImageClickCountListner {

    private BottomNavigationView imageListBottomNavigationView;
    private Toolbar toolbar;
    private TextView countTextView;
    private RecyclerView galleryRecyclerView;
    private AspectRatio imageAspectRatio;
    private String productType;
    private FrameLayout progressBar;
    private Bundle bundle;
    /**
     * Static, so it outlives this activity; only a successful save sets it, and navigationClick
     * reads it to choose between keeping and discarding selections.
     */
    public static Boolean isSavePress = false;
    private final String TAG = SelectImageForPrintActivity.class.getSimpleName();

    private final String ASPECT_RATIO = "aspect_ratio";
    private final String PRODUCT_TYPE = "product_type";
    private final String IMAGE_LIST_LAST_FRAGMENT_POSITION = "image_list_bottom_sheet_last_fragment";

    /**
     * These positions follow the menu item order in the bottom bar, because onCreate selects the
     * tab with getMenu().getItem(position).
     */
    private final int GALLERY_FRAGMENT = 0;
    private final int FACEBOOK_FRAGMENT = 1;
    private final int INSTAGRAM_FRAGMENT = 2;

    private boolean isShowing = false;
    /**
     * Every new instance starts at the gallery, including one recreated after rotation.
     */
    private int lastOpenedFragmentPosition = 0;
    private String imageId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_photo_print_image_bottomsheet);

        toolbar = (Toolbar) findViewById(R.id.photo_print_toolbar);
        countTextView = (TextView) findViewById(R.id.count_text_view);
        imageListBottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view_image_list);
        galleryRecyclerView = (RecyclerView) findViewById(R.id.gallery_list);
        progressBar = (FrameLayout) findViewById(R.id.progress_bar_view);

        toolbar.inflateMenu(R.menu.crop_menu);
        getValueFromIntent();

        // On first launch the shared count is seeded from the already saved list, so reopening
        // with 8 saved images shows (8/20); if nothing is saved, the layout's text is left alone.
        // On recreation the count kept by onRetainCustomNonConfigurationInstance is shown instead.
        if (savedInstanceState == null) {
            isSavePress = false;
            if (PhotoPrintActivity.printSelectedImagesLists != null && PhotoPrintActivity.printSelectedImagesLists.size()>0) {
                PhotoPrintActivity.imageCount = PhotoPrintActivity.printSelectedImagesLists.size();
                countTextView.setText("(" + PhotoPrintActivity.printSelectedImagesLists.size() + "/" + 20 + ")");
            }
        } else
            countTextView.setText("(" + PhotoPrintActivity.imageCount + "/" + 20 + ")");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveClick();
                return true;
            }
        });

        // When the rotation flag is clear (first launch, or rotation while on the gallery), a
        // fresh fragment is added and its tab selected. When it is set, the fragment manager's
        // restored fragment stays and the flag is written as true again.
        if (!Prefs.getInstance().getRotation()) {

            openImageFragment(lastOpenedFragmentPosition);
            imageListBottomNavigationView.setSelectedItemId(imageListBottomNavigationView.getMenu().getItem(lastOpenedFragmentPosition).getItemId());
        } else
            Prefs.getInstance().setRotaionOn(true);

        imageListBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Gallery always replaces the container, even when it is already the current tab;
                // Facebook and Instagram are rebuilt only when switching to them, so reselecting
                // them keeps their loaded state.
                switch (item.getItemId()) {
                    case R.id.ic_gallery:
                        if (lastOpenedFragmentPosition != GALLERY_FRAGMENT) {
                            lastOpenedFragmentPosition = GALLERY_FRAGMENT;
                            openGalleryFragment();

                        } else
                            openGalleryFragment();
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
                            openInstagramFragment();
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Reads the aspect ratio handed to every child fragment, the product type (default "5") and
     * the photo print id; getExtras() must be non-null whenever an intent is present.
     */
    private void getValueFromIntent() {
        if (getIntent() != null) {
            imageAspectRatio = (AspectRatio) getIntent().getExtras().getParcelable(ASPECT_RATIO);
            productType = getIntent().getExtras().getString(PRODUCT_TYPE, "5");
            imageId = getIntent().getExtras().getString("photo_print_id");
        }
    }

    private void getValuesFromSaveStateInstance(Bundle state) {
        Log.e("TAG", "save instance called");
        if (state != null) {
            imageAspectRatio = (AspectRatio) getIntent().getExtras().getParcelable(ASPECT_RATIO);
            productType = getIntent().getExtras().getString(PRODUCT_TYPE, "5");
            imageId = getIntent().getExtras().getString("photo_print_id");
        }

    }

    /**
     * The rotation flag is cleared first so a later recreation opens a fresh fragment, unless
     * onRetainCustomNonConfigurationInstance sets the flag again.
     */
    private void openImageFragment(int fragmentPosition) {
        Prefs.getInstance().setRotaionOn(false);
        System.gc();
        switch (fragmentPosition) {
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
     * Only counts from 5 to 20 are accepted. With 3 the minimum toast shows, and with 21 the limit
     * toast. With 12 the saved list is replaced by the temporary picks and the activity closes
     * through finish, so navigationClick does not run.
     */
    private void saveClick() {
        if (PhotoPrintActivity.imageCount > 20)
            Toast.makeText(this, getResources().getString(R.string.images_add_limit), Toast.LENGTH_LONG).show();
        else if (PhotoPrintActivity.imageCount < 5)
            Toast.makeText(this, getResources().getString(R.string.min_images_add_limit), Toast.LENGTH_LONG).show();
        else {
            PhotoPrintActivity.printSelectedImagesLists.clear();
            Prefs.getInstance().setRotaionOn(false);
            PhotoPrintActivity.printSelectedImagesLists.addAll(PhotoPrintActivity.tempPrintSelectedImagesLists);
            isSavePress = true;
            finish();
        }
    }

    /**
     * Each open builds a new fragment that carries only the aspect ratio. commitAllowingStateLoss
     * lets the replace go ahead even after state has been saved, though such a transaction is then
     * not kept in that state.
     */
    private void openGalleryFragment() {

        GalleryImageListForPrintFragment galleryFragment = new GalleryImageListForPrintFragment();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        galleryFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bottom_sheet_container, galleryFragment)
                .commitAllowingStateLoss();
    }

    private void openFacebookFragment() {
        FacebookAlbumListFragmentForPrint facebookAlbumListFragment = new FacebookAlbumListFragmentForPrint();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        facebookAlbumListFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bottom_sheet_container, facebookAlbumListFragment)
                .commitAllowingStateLoss();
    }

    private void openInstagramFragment() {
        InstagramListFragmentForPrint instagramListFragment = new InstagramListFragmentForPrint();
        bundle = new Bundle();
        bundle.putParcelable(ASPECT_RATIO, imageAspectRatio);
        instagramListFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.bottom_sheet_container, instagramListFragment)
                .commitAllowingStateLoss();
    }

    public boolean getBottomSheetIsVisible() {
        return isShowing;
    }

    public int getLastOpenedFragmentPosition() {
        return lastOpenedFragmentPosition;
    }

    /**
     * Runs after the activity has started finishing on back. After an earlier save, every saved
     * image is re-marked as selected. Otherwise, if saved images exist, only the temporary picks
     * and the count are dropped. If none exist, both lists are emptied and the count is reset to
     * 0.
     */
    private void navigationClick() {
        Prefs.getInstance().setRotaionOn(false);
        if (isSavePress) {
            if (PhotoPrintActivity.printSelectedImagesLists.size() > 0) {
                for (int i = 0; i < PhotoPrintActivity.printSelectedImagesLists.size(); i++) {
                    if (!PhotoPrintActivity.printSelectedImagesLists.get(i).isSelected())
                        PhotoPrintActivity.printSelectedImagesLists.get(i).setSelected(true);
                }
            }
        } else {
            if(!isSavePress && (PhotoPrintActivity.printSelectedImagesLists.size() > 0)){
                for (int i = 0; i < PhotoPrintActivity.printSelectedImagesLists.size(); i++)
                    PhotoPrintActivity.printSelectedImagesLists.get(i).setSelected(true);
                PhotoPrintActivity.tempPrintSelectedImagesLists.clear();
                PhotoPrintActivity.imageCount = 0;
            }else{
                PhotoPrintActivity.printSelectedImagesLists.clear();
                PhotoPrintActivity.tempPrintSelectedImagesLists.clear();
                PhotoPrintActivity.imageCount = 0;
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        navigationClick();
    }

    @Override
    public void imageCountDataToActivity(int totalCount) {
        countTextView.setText("(" + totalCount + "/" + 20 + ")");
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (lastOpenedFragmentPosition != GALLERY_FRAGMENT)
            Prefs.getInstance().setRotaionOn(true);
        if (PhotoPrintActivity.tempPrintSelectedImagesLists != null && PhotoPrintActivity.tempPrintSelectedImagesLists.size() > 0) {
            PhotoPrintActivity.imageCount = PhotoPrintActivity.tempPrintSelectedImagesLists.size();
        }
        return PhotoPrintActivity.imageCount;
    }
}
