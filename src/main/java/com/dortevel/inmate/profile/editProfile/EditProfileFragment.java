/*
 * Shows and submits a profile edit form made of text fields, a profile photo and three linked
 * country, state and city spinners filled from the presenter's lists. The fragment is the
 * presenter's view: it asks for countries on a fresh start, each later country or state choice
 * leads to a state or city request, and the list callbacks refill and select the spinners. A new
 * photo goes from a camera or gallery pick through CropActivity, comes back through the crop
 * observer callbacks and is sent on save along with the profile update. The instance is retained
 * across configuration changes, so lists, selections and the presenter survive, while flags and
 * last spinner positions also pass through the saved-state bundle.
 */
package com.dortevel.inmate.profile.editProfile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.SpinnerAdapter;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.State;
import com.dortevel.inmate.crop.AspectRatio;
import com.dortevel.inmate.crop.image.CropResultReceiver;
import com.dortevel.inmate.crop.ui.CropActivity;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.listener.CropCallbackListener;
import com.dortevel.inmate.listener.CroppedImageObserver;
import com.dortevel.inmate.main.InmateApplication;
import com.dortevel.inmate.util.Permissions;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;
import com.dortevel.inmate.widget.GlideApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import static android.app.Activity.RESULT_OK;

/**
 * Fragment Class that displays the form for editing a
 * User profile.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener, EditProfileContract.View,
        BottomSheetOpenCameraAndGallery.CallBackListener, CropCallbackListener, CroppedImageObserver {

    /**
     * Request codes for the storage permission prompts; onRequestPermissionsResult uses them to
     * decide whether to reopen the camera (0) or the gallery (1).
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE_CAMERA = 0;
    private final int STORAGE_PERMISSION_REQUEST_CODE_GALLERY = 1;
    /**
     * Activity request codes matched in onActivityResult to tell a camera capture (100) from a
     * gallery pick (200).
     */
    private final int IMAGE_FROM_CAMERA = 100;
    private final int IMAGE_SELECT_FILE = 200;
    /**
     * Intent extra key under which a 1:1 AspectRatio is handed to CropActivity.
     */
    private final String ASPECT_RATIO = "aspect_ratio";
    /**
     * Argument key for the Profile parcelable read by getValueFromIntent; the keys that follow
     * name entries in the saved-state bundle.
     */
    private final String PROFILE_DATA = "profile_data";
    private final String PROGRESS_BAR_VISIBLE = "is_progress_bar_visible";
    private final String PROFILE_IMAGE_URL = "profile_image_url";
    private final String IS_VALUE_SET = "value_set";
    private final String LAST_COUNTRY_POSITION = "last_country_position";
    private final String LAST_STATE_POSITION = "last_state_position";
    private final String LAST_CITY_POSITION = "last_city_position";
    private final String GALLERY_CAMERA_BOTTOM_SHEET = "gallery_camera_bottom_sheet";
    /**
     * FileProvider authority built from the package name plus ".fileprovider"; getUriForFile
     * throws if no provider with this authority is declared for the app. It is computed when the
     * class loads, so InmateApplication.getInstance must already return the application by then.
     */
    private static final String FILE_PROVIDER_AUTHORITY = InmateApplication.getInstance().getPackageName() + ".fileprovider";

    //Instance fields

    private EditProfilePresenter editProfilePresenter;
    private View rootView;

    //View fields
    private ScrollView scrollView;
    /**
     * Overlay whose visibility is the loading state; onSaveInstanceState reads its visibility back
     * into PROGRESS_BAR_VISIBLE.
     */
    private FrameLayout progressBarGroup;
    /**
     * Shown by showNoInternetConnectionLayout; each list callback hides it again.
     */
    private ConstraintLayout noInternetViewContainer;
    private TextInputLayout firstNameContainer;
    private TextInputLayout lastNameContainer;
    private TextInputLayout streetOneContainer;
    private TextInputLayout streetTwoContainer;
    private TextInputLayout contactContainer;
    private TextInputLayout zipCodeContainer;
    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText streetOneEditText;
    private TextInputEditText streetTwoEditText;
    private TextInputEditText contactEditText;
    private TextInputEditText zipCodeEditText;
    private AppCompatSpinner countrySpinner;
    private AppCompatSpinner stateSpinner;
    private AppCompatSpinner citySpinner;
    private ImageView profileImageView;
    private TextView changePhotoTextView;
    private CircularProgressDrawable circularProgressDrawable;

    //Objects of Bean class
    private ArrayList<Country> countryList;
    /**
     * Model lists behind the spinners. Index i in a list is spinner position i + 1, because
     * position 0 holds the placeholder entry.
     */
    private ArrayList<State> stateList;
    private ArrayList<City> cityList;

    private SpinnerAdapter countryDataAdapter;
    private SpinnerAdapter stateDataAdapter;
    private SpinnerAdapter cityDataAdapter;

    /**
     * Display strings wrapped by the SpinnerAdapters; each keeps its placeholder at index 0 and is
     * edited in place before the adapter is notified.
     */
    private ArrayList<String> spinnerCountryValues;
    private ArrayList<String> spinnerStateValues;
    private ArrayList<String> spinnerCityValues;

    /**
     * Current choices, null while the placeholder is selected; updateProfile turns null into an
     * empty id.
     */
    private Country selectedCountry;
    private State selectedState;
    private City selectedCity;

    /**
     * Image to show or send. A non-empty value at save time is passed to makeProfileImageUrlCall
     * and then cleared; onCropImageSuccess sets it to the cropped file URI and addImageUrl to the
     * uploaded address.
     */
    private String imageUrl;

    private File cameraImageFile;
    /**
     * File handed to onCallBack for cropping. For the camera it is set before the capture starts,
     * because onActivityResult reads the photo back from this file.
     */
    private File photoImageUrl;
    private File galleryImageFile;

    private Snackbar snackbar;
    private BottomSheetOpenCameraAndGallery bottomSheetOpenCameraAndGallery;

    //To get the profileData object
    private Profile profileData;

    /**
     * Whether the camera/gallery sheet was open when state was saved; initializeSpinners reopens
     * the sheet when it is true.
     */
    private boolean isCameraGalleryBottomSheetVisible;

    //To check whether edit text fields are set or not.
    private boolean isValueSet = false;

    //To check whether progress bar is visible or not
    private boolean isProgressBarVisible = false;

    //To check whether the selected items of the spinner is same as the previous selected item of the spinner.
    private int lastSpinnerCountryPosition = 0;
    private int lastSpinnerStatePosition = 0;
    private int lastSpinnerCityPosition = 0;

    //To receive the cropped image file.
    private CropResultReceiver cropResultReceiver;

    //Instance of shared preferences class.
    private Prefs sharedPreferences;


    /**
     * Turns on the options menu that holds the save action. setRetainInstance keeps this object,
     * and with it the lists, selections and presenter, across configuration changes, which is why
     * the setup steps check for existing values before creating new ones.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up first because every later step writes into them. The order after
        // that matters: saved positions are restored before listeners and adapters are attached,
        // so the selections made while rebuilding the spinners match the stored last positions and
        // are ignored by the listeners' position check; the presenter is set up last, once the
        // adapters its callbacks fill exist.
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);

        //Setting views
        firstNameContainer = rootView.findViewById(R.id.first_name_container);
        lastNameContainer = rootView.findViewById(R.id.last_name_container);
        streetOneContainer = rootView.findViewById(R.id.street_one_container);
        streetTwoContainer = rootView.findViewById(R.id.street_two_container);
        contactContainer = rootView.findViewById(R.id.contact_container);
        zipCodeContainer = rootView.findViewById(R.id.zip_code_container);
        firstNameEditText = rootView.findViewById(R.id.first_name_edit_text);
        lastNameEditText = rootView.findViewById(R.id.last_name_edit_text);
        streetOneEditText = rootView.findViewById(R.id.street_one_edit_text);
        streetTwoEditText = rootView.findViewById(R.id.street_two_edit_text);
        contactEditText = rootView.findViewById(R.id.contact_edit_text);
        zipCodeEditText = rootView.findViewById(R.id.zip_code_edit_text);
        scrollView = rootView.findViewById(R.id.scroll_view);
        profileImageView = rootView.findViewById(R.id.profile_image_view);
        changePhotoTextView = rootView.findViewById(R.id.change_photo_text_view);
        countrySpinner = rootView.findViewById(R.id.country_spinner);
        stateSpinner = rootView.findViewById(R.id.state_spinner);
        citySpinner = rootView.findViewById(R.id.city_spinner);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        noInternetViewContainer = rootView.findViewById(R.id.no_internet_view_container);
        circularProgressDrawable = new CircularProgressDrawable(getActivity());
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        // Registers this fragment for crop results; onDestroy unregisters the same instance.
        cropResultReceiver = CropResultReceiver.getInstance();
        cropResultReceiver.registerObserver(EditProfileFragment.this);
        sharedPreferences = Prefs.getInstance();
        getValueFromIntent();
        getValueFromSavedStateInstance(savedInstanceState);
        setListeners();
        initializeSpinners();
        initializePresenter(savedInstanceState);
        // Brings back the loading overlay if it was visible when state was saved.
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    /**
     * Method to get the data from the fragment arguments
     */
    private void getValueFromIntent() {
        // Arguments are read only while no profile is held; with the retained instance a recreated
        // view keeps the profile already in memory, including a copy stored by
        // onSuccessFullResponse.
        if (profileData == null && this.getArguments() != null) {
            profileData = this.getArguments().getParcelable(PROFILE_DATA);
        }
    }

    /**
     * Method to get the data from savedInstanceState
     *
     * @param savedInstanceState data from bundle that passed.
     */
    private void getValueFromSavedStateInstance(Bundle savedInstanceState) {
        // Without saved state every field keeps its current value.
        if (savedInstanceState != null) {
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE, false);
            isValueSet = savedInstanceState.getBoolean(IS_VALUE_SET);
            lastSpinnerCountryPosition = savedInstanceState.getInt(LAST_COUNTRY_POSITION);
            lastSpinnerStatePosition = savedInstanceState.getInt(LAST_STATE_POSITION);
            lastSpinnerCityPosition = savedInstanceState.getInt(LAST_CITY_POSITION);
            isCameraGalleryBottomSheetVisible = savedInstanceState.getBoolean(GALLERY_CAMERA_BOTTOM_SHEET);
            // onSaveInstanceState always writes a string under this key, possibly empty, so the
            // contains check below gets a non-null value for bundles it wrote.
            String profileImageUrl = savedInstanceState.getString(PROFILE_IMAGE_URL);
            setEditProfileImage(profileImageUrl);

            // A value without "http" is taken as a local cropped image not yet sent and is put
            // back into imageUrl, so the next save sends it; an http address is only shown. An
            // empty string also passes this test and leaves imageUrl empty, which updateProfile
            // treats as no image to send.
            if (!profileImageUrl.contains("http")) {
                imageUrl = profileImageUrl;
            }
        }
    }

    /**
     * Method to apply listener on the views.
     */
    private void setListeners() {

        // Each field clears its own error as soon as it is edited.
        addTextChangeListener(firstNameEditText, firstNameContainer);
        addTextChangeListener(lastNameEditText, lastNameContainer);
        addTextChangeListener(streetOneEditText, streetOneContainer);
        addTextChangeListener(streetTwoEditText, streetTwoContainer);
        addTextChangeListener(contactEditText, contactContainer);
        addTextChangeListener(zipCodeEditText, zipCodeContainer);

        profileImageView.setOnClickListener(this);
        changePhotoTextView.setOnClickListener(this);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // onItemSelected also fires when an adapter is set or setSelection repeats the
                // current position, for example after the view is recreated; comparing with the
                // last handled position turns those repeats into no-ops.
                if (lastSpinnerCountryPosition != position) {
                    lastSpinnerCountryPosition = position;
                    // Position 0 is the placeholder, so position 3 maps to countryList.get(2).
                    if (position > 0) {
                        selectedCountry = countryList.get(position - 1);
                        lastSpinnerCountryPosition = position;
                        // While isValueSet is false the profile's saved country is being restored,
                        // and no state request is made from here.
                        if (isValueSet) {
                            editProfilePresenter.makeStateCall(String.valueOf(selectedCountry.getCountryId()));
                        }
                        // Clears the dependent spinners so no state or city of the previous
                        // country stays selected; addListStatesSpinner later refills the state
                        // list.
                        resetStateList();
                        resetCityList();
                    } else {
                        //when nothing is selected.
                        selectedCountry = null;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same repeat guard and position offset as the country spinner; any change,
                // including back to the placeholder, clears the city list.
                if (lastSpinnerStatePosition != position) {
                    lastSpinnerStatePosition = position;
                    if (position > 0) {
                        selectedState = stateList.get(position - 1);

                        // As with countries, a city request is made from here only after the
                        // initial restoration has finished.
                        if (isValueSet) {
                            editProfilePresenter.makeCityCall(String.valueOf(selectedState.getStateId()));
                        }
                    } else {
                        selectedState = null;
                    }
                    resetCityList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // City is the last level, so a change only records the selection.
                if (lastSpinnerCityPosition != position) {
                    lastSpinnerCityPosition = position;
                    if (position > 0) {
                        selectedCity = cityList.get(position - 1);
                    } else {
                        selectedCity = null;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The try-again button inside the no-connection layout hands the retry to the presenter.
        noInternetViewContainer.findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfilePresenter.retryApi();
            }
        });
    }

    /**
     * Method to initialize spinner and their list.
     */
    private void initializeSpinners() {
        // Lists are created only for the first view; a retained instance keeps its filled lists.
        // Adapters are always rebuilt because the spinners are new views on every creation.
        if (countryList == null) {
            countryList = new ArrayList<>();
            spinnerCountryValues = new ArrayList<>();
            spinnerCountryValues.add(getString(R.string.select_country));
        }
        countryDataAdapter = new SpinnerAdapter(spinnerCountryValues);
        countrySpinner.setAdapter(countryDataAdapter);
        if (stateList == null) {
            stateList = new ArrayList<>();
            spinnerStateValues = new ArrayList<>();
            spinnerStateValues.add(getString(R.string.select_state));
        }
        stateDataAdapter = new SpinnerAdapter(spinnerStateValues);
        stateSpinner.setAdapter(stateDataAdapter);
        if (cityList == null) {
            cityList = new ArrayList<>();
            spinnerCityValues = new ArrayList<>();
            spinnerCityValues.add(getString(R.string.select_city));
        }
        cityDataAdapter = new SpinnerAdapter(spinnerCityValues);
        citySpinner.setAdapter(cityDataAdapter);
        // Reselects kept choices; indexOf + 1 skips the placeholder, and a choice missing from its
        // list gives -1 + 1 = 0, the placeholder.
        if (selectedCountry != null) {
            countrySpinner.setSelection(countryList.indexOf(selectedCountry) + 1);
        }
        if (selectedState != null) {
            stateSpinner.setSelection(stateList.indexOf(selectedState) + 1);
        }
        if (selectedCity != null) {
            citySpinner.setSelection(cityList.indexOf(selectedCity) + 1);
        }
        // Reopens the photo sheet that onSaveInstanceState dismissed while it was showing.
        if (isCameraGalleryBottomSheetVisible) {
            openCameraAndGalleryBottomSheet();
        }
    }

    /**
     * Method to set the presenter.
     *
     * @param savedInstanceState the data from previous saved state.
     */
    private void initializePresenter(Bundle savedInstanceState) {
        // Created, attached and started once per retained instance; setView runs on every view
        // creation so callbacks reach the current views.
        if (editProfilePresenter == null) {
            editProfilePresenter = new EditProfilePresenter();
            editProfilePresenter.onAttachView();
            editProfilePresenter.start();
        }
        editProfilePresenter.setView(this);

        // Initial load on a fresh start only, which requires profileData to be non-null. The
        // presenter gets the flag (false on a new instance) and the profile's country and state
        // ids before the country request, and the list callbacks then select the saved country,
        // state and city.
        if (savedInstanceState == null) {
            setValuesOfProfile();
            editProfilePresenter.valuesSet(isValueSet);
            editProfilePresenter.setCountryAndStateId(profileData.getCountryId(), profileData.getStateId());
            editProfilePresenter.makeCountryCall();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menu);
        // In landscape the first menu item gets the ic_check_black icon.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menu.getItem(0).setIcon(R.drawable.ic_check_black);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every item still goes on to super.
        if (item.getItemId() == R.id.ic_save) {
            updateProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On click method for the profile image view and change text view.
     *
     * @param v the view that called the method.
     */
    @SuppressLint({"UnsupportedChromeOsCameraSystemFeature", "QueryPermissionsNeeded"})
    @Override
    public void onClick(View v) {
        // The photo and the change-photo text both open the camera/gallery sheet.
        switch (v.getId()) {
            case R.id.change_photo_text_view:
            case R.id.profile_image_view:
                openCameraAndGalleryBottomSheet();
                break;
        }
    }

    /**
     * Method to open the bottom sheet.
     */
    private void openCameraAndGalleryBottomSheet() {
        // A new sheet is created each time and kept in the field, so closeView, the crop callbacks
        // and onSaveInstanceState act on the one currently shown.
        bottomSheetOpenCameraAndGallery = new BottomSheetOpenCameraAndGallery(EditProfileFragment.this);
        bottomSheetOpenCameraAndGallery.show(getChildFragmentManager(), bottomSheetOpenCameraAndGallery.getTag());
    }

    /**
     * Method to start cropping of the picked image.
     *
     * @param imageFile File object of the picked image either from the gallery or from the camera.
     */
    public void onCallBack(File imageFile) {
        // Sends the picked file to CropActivity as a file URI string under "image" with a 1:1
        // ratio, then closes the sheet. The crop result reaches this fragment later through
        // onCropImageSuccess or onCropImageFail as a registered observer, not through this method.
        displayLoadingProgressBar(false);
        Intent intent = new Intent(getActivity(), CropActivity.class);
        Uri uri = Uri.fromFile(imageFile);
        intent.putExtra("image", String.valueOf(uri));
        intent.putExtra(ASPECT_RATIO, new AspectRatio(1, 1));
        getActivity().startActivity(intent);
        closeView();
    }

    /**
     * Method to set the image view with the image.
     *
     * @param profileImageUrl the url of the image to be set in the image view.
     */
    private void setEditProfileImage(String profileImageUrl) {
        // Null or empty means there is no image, and the placeholder animation is stopped.
        // Otherwise Glide shows the spinning drawable while loading, then the circle-cropped
        // image, with a 1-pixel padding inside the view.
        if (profileImageUrl != null && !profileImageUrl.isEmpty()) {
            profileImageView.setPadding(1, 1, 1, 1);
            GlideApp.with(getContext()).load(profileImageUrl).placeholder(circularProgressDrawable).circleCrop().into(profileImageView);
        } else {
            circularProgressDrawable.stop();
        }
    }


    /**
     * Method that sets all saved values of user profile.
     */
    private void setValuesOfProfile() {
        // Fills only the text fields and the photo; country, state and city are selected later,
        // when their lists arrive.
        if (profileData != null) {
            firstNameEditText.setText(profileData.getFirstName());
            lastNameEditText.setText(profileData.getLastName());
            streetOneEditText.setText(profileData.getStreetAddressLineOne());
            streetTwoEditText.setText(profileData.getStreetAddressLineTwo());
            contactEditText.setText(profileData.getContact());
            zipCodeEditText.setText(profileData.getZipCode());

            setEditProfileImage(profileData.getProfileImage());
        }
    }

    /**
     * Method to reset state list.
     */
    private void resetStateList() {
        // Leaves just the placeholder and selects it; if a state had been selected, the state
        // listener then also clears the city list.
        selectedState = null;
        stateList.clear();
        spinnerStateValues.clear();
        spinnerStateValues.add("Select State");
        stateDataAdapter.notifyDataSetChanged();
        stateSpinner.setSelection(0);
    }

    /**
     * Method to reset city list.
     */
    private void resetCityList() {
        // Leaves only the placeholder entry, with no city selected.
        selectedCity = null;
        cityList.clear();
        spinnerCityValues.clear();
        spinnerCityValues.add("Select City");
        cityDataAdapter.notifyDataSetChanged();
        citySpinner.setSelection(0);
    }

    //method from Contract.View.

    /**
     * Method to save the updated profile and show a Message on successful response.
     *
     * @param profileData the updated profile data.
     */
    @Override
    public void onSuccessFullResponse(Profile profileData) {
        // The loader is hidden even when the returned profile is null; on success the names and
        // image are cached in preferences, a confirmation is shown and the screen is left through
        // the back action.
        displayLoadingProgressBar(false);
        this.profileData = profileData;
        if (this.profileData != null) {
            saveDataInPreferences(this.profileData);
            showMessage(getString(R.string.profile_updated));
            getActivity().onBackPressed();
        }
    }

    /**
     * Method to add all the fetched Country names in the list and notify data change in the adapter.
     *
     * @param countryList the list of country fetched from post response.
     */
    @Override
    public void addListCountrySpinner(ArrayList<Country> countryList) {
        // Country names are inserted after the placeholder at index 0, so name i lands at position
        // i + 1.
        noInternetViewContainer.setVisibility(View.GONE);
        this.countryList = countryList;
        for (int i = 0; i < this.countryList.size(); i++) {
            spinnerCountryValues.add(i + 1, this.countryList.get(i).getCountryName());
        }
        countryDataAdapter.notifyDataSetChanged();
        // With a saved country id the matching country is selected, but only during initial
        // restoration. Without one, restoration is marked finished and position 1, the first
        // country, is selected, so the listener, now seeing isValueSet true, requests its states.
        if (!profileData.getCountryId().isEmpty()) {
            if (!isValueSet) {
                for (int i = 0; i < this.countryList.size(); i++) {
                    if (this.countryList.get(i).getCountryId().equals(profileData.getCountryId())) {
                        countrySpinner.setSelection(i + 1);
                        break;
                    }
                }
            }
        } else {
            isValueSet = true;
            countrySpinner.setSelection(1);
        }
    }

    /**
     * Method to add all the fetched State names in the list and notify data change in the adapter.
     *
     * @param stateList the list of state fetched from post response.
     */
    @Override
    public void addListStatesSpinner(ArrayList<State> stateList) {
        // The list is rebuilt behind a fresh placeholder, so a new country's states replace the
        // old ones instead of being appended.
        noInternetViewContainer.setVisibility(View.GONE);
        this.stateList = stateList;
        this.spinnerStateValues.clear();
        spinnerStateValues.add(getString(R.string.select_state));
        for (int i = 0; i < this.stateList.size(); i++) {
            spinnerStateValues.add(i + 1, this.stateList.get(i).getName());
        }
        stateDataAdapter.notifyDataSetChanged();
        // During restoration the profile's saved state is selected; otherwise the placeholder is
        // selected so the user has to choose.
        if (!isValueSet) {
            for (int i = 0; i < this.stateList.size(); i++) {
                if (this.stateList.get(i).getStateId().equals(profileData.getStateId())) {
                    stateSpinner.setSelection(i + 1);
                    break;
                }
            }
        } else {
            stateSpinner.setSelection(0);
        }

    }

    /**
     * Method to add all the fetched City names in the list and notify data change in the adapter.
     *
     * @param cityList the list of cities fetched from post response.
     */
    @Override
    public void addListCitySpinner(ArrayList<City> cityList) {
        // Rebuilt the same way as the state list, placeholder first.
        noInternetViewContainer.setVisibility(View.GONE);
        this.cityList = cityList;
        this.spinnerCityValues.clear();
        spinnerCityValues.add(getString(R.string.select_city));
        for (int i = 0; i < this.cityList.size(); i++) {
            spinnerCityValues.add(i + 1, this.cityList.get(i).getCityName());
        }
        cityDataAdapter.notifyDataSetChanged();
        // Cities are the last of the initial loads, so besides selecting the saved city this
        // branch hides the loader and sets isValueSet, locally and in the presenter; after that,
        // spinner changes make their own state and city requests.
        if (!isValueSet) {
            for (int i = 0; i < this.cityList.size(); i++) {
                if (this.cityList.get(i).getCityId().equals(profileData.getCityId())) {
                    citySpinner.setSelection(i + 1);
                    break;
                }
            }
            //this is because last api call is made for setting the city.
            displayLoadingProgressBar(false);
            isValueSet = true;
            editProfilePresenter.valuesSet(true);
        } else {
            citySpinner.setSelection(0);
        }
    }

    /**
     * Method to store the url of the uploaded profile image.
     *
     * @param imageUrl the url of the uploaded image.
     */
    @Override
    public void addImageUrl(String imageUrl) {
        // Keeps the uploaded address in imageUrl and caches it in preferences.
        displayLoadingProgressBar(false);
        this.imageUrl = imageUrl;
        sharedPreferences.saveUserProfileImage(this.imageUrl);
    }

    /**
     * Method to add TextChangeListener on text field.
     *
     * @param editText the text field on which the TextChangedListener is to be added.
     */
    private void addTextChangeListener(TextInputEditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears an error set by updateProfile on the first edit; disabling error mode
                // also removes the space the error text took.
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Method that validates the text fields and updates the profile.
     */
    private void updateProfile() {
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String streetOne = streetOneEditText.getText().toString();
        String streetTwo = streetTwoEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        String zipCode = zipCodeEditText.getText().toString();

        // Checks run in field order and stop at the first failure, which gets an error on its
        // container. An empty field is never checked, so any field may be left blank.
        if (!firstName.isEmpty() && !Rules.isNameValid(firstName)) {
            firstNameContainer.setError(getString(R.string.invalid_name));
            scrollView.smoothScrollTo(firstNameContainer.getScrollX(), firstNameContainer.getScrollY());
        } else if (!lastName.isEmpty() && !Rules.isNameValid(lastName)) {
            lastNameContainer.setError(getString(R.string.invalid_name));
            scrollView.smoothScrollTo(lastNameContainer.getScrollX(), lastNameContainer.getScrollY());
        } else if (!streetOne.isEmpty() && !Rules.isAddressValid(streetOne)) {
            streetOneContainer.setError(getString(R.string.invalid_address));
            scrollView.smoothScrollTo(streetOneContainer.getScrollX(), streetOneContainer.getScrollY());
        } else if (!streetTwo.isEmpty() && !Rules.isAddressValid(streetTwo)) {
            streetTwoContainer.setError(getString(R.string.invalid_address));
            scrollView.smoothScrollTo(streetTwoContainer.getScrollX(), streetTwoContainer.getScrollY());
        } else if (!contact.isEmpty() && !Rules.isContactValid(contact)) {
            contactContainer.setError(getString(R.string.invalid_contact));
        } else if (!zipCode.isEmpty() && !Rules.isZipCodeValid(zipCode)) {
            zipCodeContainer.setError(getString(R.string.invalid_zip_code));
        } else {
            // Each unselected level is sent as an empty id.
            if (selectedCountry == null) {
                profileData.setCountryId("");
            } else {
                profileData.setCountryId(String.valueOf(selectedCountry.getCountryId()));
            }

            if (selectedState == null) {
                profileData.setStateId("");
            } else {
                profileData.setStateId(String.valueOf(selectedState.getStateId()));
            }

            if (selectedCity == null) {
                profileData.setCityId("");
            } else {
                profileData.setCityId(String.valueOf(selectedCity.getCityId()));
            }

            profileData.setUuid(Prefs.getInstance().getUUID());
            profileData.setFirstName(firstName);
            profileData.setLastName(lastName);
            profileData.setContact(contact);
            profileData.setStreetAddressLineOne(streetOne);
            profileData.setStreetAddressLineTwo(streetTwo);
            profileData.setZipCode(zipCode);

            // With a pending image, the loader is shown and the presenter gets the image and the
            // profile together, after which imageUrl is cleared; otherwise only the profile update
            // is requested.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                displayLoadingProgressBar(true);
                editProfilePresenter.makeProfileImageUrlCall(imageUrl, profileData);
                imageUrl = null;
            } else {
                editProfilePresenter.makeUpdateProfileCall(profileData);
            }
        }
    }

    /**
     * Method to save the user profile related data in the preferences
     */
    private void saveDataInPreferences(Profile profileData) {
        // Names are always written; the image only when non-empty, so an already cached image is
        // kept otherwise.
        sharedPreferences.saveUserFirstName(profileData.getFirstName());
        sharedPreferences.saveUserLastName(profileData.getLastName());
        if (profileData.getProfileImage() != null && !profileData.getProfileImage().isEmpty()) {
            sharedPreferences.saveUserProfileImage(profileData.getProfileImage());
        }
    }

    /**
     * Overridden method from BottomSheetCameraAndGallery Callback interface which close the bottom sheet.
     */
    @Override
    public void closeView() {
        // Dismisses the sheet created by openCameraAndGalleryBottomSheet, so that field must
        // already be set.
        bottomSheetOpenCameraAndGallery.dismiss();
    }

    /**
     * Method to handle crop failure.
     *
     * @param error tell the crop failure.
     */
    @Override
    public void onCropImageFail(String error) {
        // On failure only the sheet closes; the shown image and imageUrl stay as they were.
        displayLoadingProgressBar(false);
        bottomSheetOpenCameraAndGallery.dismiss();
    }

    /**
     * Method to display the cropped result.
     *
     * @param uri uri received from crop class.
     */
    @Override
    public void onCropImageSuccess(Uri uri) {
        // A null URI only closes the sheet; otherwise the cropped file's URI becomes the pending
        // image for the next save and is shown right away.
        displayLoadingProgressBar(false);
        bottomSheetOpenCameraAndGallery.dismiss();
        if (uri != null) {
            imageUrl = String.valueOf(uri);
            setEditProfileImage(imageUrl);
        }
    }

    /**
     * Method to display No Internet Connection layout.
     */
    @Override
    public void showNoInternetConnectionLayout() {
        displayLoadingProgressBar(false);
        noInternetViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayLoadingProgressBar(boolean showLoadingIndicator) {
        if (showLoadingIndicator) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {
        // Replaces any snackbar already shown with a short one, after hiding the loader.
        displayLoadingProgressBar(false);
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(profileImageView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        // Shows an error snackbar that stays until its retry action, which hands the retry to the
        // presenter and dismisses the snackbar.
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(profileImageView, message, BaseTransientBottomBar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfilePresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Method to save data in the bundle while the process is destroyed.
     *
     * @param outState Bundle in which we are going to save the object objects.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the image to show after recreation: a pending local image first, else the
        // profile's own image, else an empty string. getValueFromSavedStateInstance calls contains
        // on this value, so it must never be null.
        outState.putString(PROFILE_IMAGE_URL, imageUrl != null && !imageUrl.isEmpty() ? imageUrl : profileData.getProfileImage() != null && !profileData.getProfileImage().isEmpty() ? profileData.getProfileImage() : "");
        // A visibility of 0 is View.VISIBLE.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == 0);
        outState.putBoolean(IS_VALUE_SET, isValueSet);
        outState.putInt(LAST_COUNTRY_POSITION, lastSpinnerCountryPosition);
        outState.putInt(LAST_STATE_POSITION, lastSpinnerStatePosition);
        outState.putInt(LAST_CITY_POSITION, lastSpinnerCityPosition);
        // getCameraGalleryBottomSheetVisibility refreshes isCameraGalleryBottomSheetVisible, so
        // the check below sees the current state. An open sheet is dismissed with state loss
        // allowed because state is being saved at this point, and initializeSpinners reopens it.
        outState.putBoolean(GALLERY_CAMERA_BOTTOM_SHEET, getCameraGalleryBottomSheetVisibility());
        if (isCameraGalleryBottomSheetVisible) {
            bottomSheetOpenCameraAndGallery.dismissAllowingStateLoss();
        }
        super.onSaveInstanceState(outState);

    }

    /**
     * Method to get the visibility of camera and gallery bottom sheet that was recently shown.
     *
     * @return true if bottom sheet is visible
     */
    private boolean getCameraGalleryBottomSheetVisibility() {
        // The field is overwritten with the sheet's own report, and is false when no sheet has
        // been opened yet.
        if (bottomSheetOpenCameraAndGallery != null && bottomSheetOpenCameraAndGallery.getBottomSheetIsVisible()) {
            isCameraGalleryBottomSheetVisible = true;
        } else {
            isCameraGalleryBottomSheetVisible = false;
        }
        return isCameraGalleryBottomSheetVisible;
    }

    @Override
    public void onDestroy() {
        // Because the instance is retained, this runs when the fragment is finally destroyed
        // rather than on rotation; the crop observer is removed so no result reaches a destroyed
        // fragment, and the presenter drops its view.
        super.onDestroy();
        if (cropResultReceiver != null) {
            cropResultReceiver.unregisterObserver(EditProfileFragment.this);
        }
        editProfilePresenter.onDetachView();
    }

    /**
     * Method to open camera.
     */
    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public void openCamera() {
        // Capture needs WRITE_EXTERNAL_STORAGE; a grant reported to onRequestPermissionsResult
        // with code 0 calls this method again. The camera app writes the photo into a temp file
        // passed as a FileProvider URI through EXTRA_OUTPUT, and the file is kept in photoImageUrl
        // so onActivityResult can crop it. A failure while creating the file or resolving the URI
        // shows a can't-load toast.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Permissions permissions = Permissions.getInstance();
            if (permissions.checkForPermissionInFragment(EditProfileFragment.this, STORAGE_PERMISSION_REQUEST_CODE_CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                cameraImageFile = Utility.createTempImageFile();

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,  FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, cameraImageFile));

                if (cameraImageFile != null) {
                    photoImageUrl = cameraImageFile.getAbsoluteFile();
                    startActivityForResult(cameraIntent, IMAGE_FROM_CAMERA);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method to open gallery.
     */
    @Override
    public void openGallery() {
        // Picks from the external images collection once READ_EXTERNAL_STORAGE is granted; a grant
        // reported with code 1 calls this method again.
        Intent photoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            Permissions permissions = Permissions.getInstance();
            if (permissions.checkForPermissionInFragment(EditProfileFragment.this, STORAGE_PERMISSION_REQUEST_CODE_GALLERY, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startActivityForResult(photoIntent, IMAGE_SELECT_FILE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Overridden method that brings data from camera or gallery.
     *
     * @param requestCode To check with which request code the activity was started.
     * @param resultCode  To check whether the result was OK or not.
     * @param data        to extract the data from the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch needs RESULT_OK and uses the file set in openCamera, since the photo
        // was written there. The gallery branch instead requires returned data with a URI.
        if (resultCode == RESULT_OK && requestCode == IMAGE_FROM_CAMERA) {
            onCallBack(photoImageUrl);
        } else if (requestCode == IMAGE_SELECT_FILE && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

                // The file path comes from the DATA column so the crop screen can open it as a
                // file URI. Exceptions here are logged and reported to the user.
                String path = getPathFromURI(filePath);
                photoImageUrl = new File(path.toString());
                onCallBack(photoImageUrl);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to retrieve the path of the picked file
     *
     * @param contentUri contains the uri of the picked image
     * @return the path of the picked image
     */
    private String getPathFromURI(Uri contentUri) {
        // Reads the DATA column of the first row and returns null when the query has no rows; the
        // cursor is closed before returning.
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    /**
     * Method which checks for permission and open intent to open gallery and camera.
     *
     * @param requestCode  code with which the permission request was made.
     * @param permissions  String containing the permission.
     * @param grantResults data of the permission that was already granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case STORAGE_PERMISSION_REQUEST_CODE_CAMERA: {
                // An empty grantResults means the request was cancelled, and it is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case STORAGE_PERMISSION_REQUEST_CODE_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cant_load_image), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
