/*
 * Collects a sender's name and postal address before checkout, checks it, and passes it on with
 * the cart total and coupon data to PaymentTypeActivity. The activity is the view for
 * FromAddressPresenter. The presenter fetches the profile and country list, and later the state
 * and city lists on demand, and calls back into onFetchingProfileData and the addList methods.
 * Country, state and city spinners form a cascade: each choice clears the levels below it and asks
 * the presenter for the next level. Lists, selections, spinner positions and flags go into the
 * saved-state bundle, so a recreated screen is rebuilt without refetching.
 */
package com.dortevel.inmate.payment.fromAddress;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.SpinnerAdapter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.Profile;
import com.dortevel.inmate.bean.State;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.payment.PaymentTypeActivity;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class FromAddressActivity extends AppCompatActivity implements FromAddressContract.View {

    /**
     * Log tag; it is used only when a save-to-profile request is started.
     */
    private final String TAG = FromAddressActivity.class.getSimpleName();


    /**
     * Intent extra keys. CART_VALUE, COUPON_CODE and COUPON_VALUE are read from the launching
     * intent and written unchanged, together with ADDRESS, into the intent for
     * PaymentTypeActivity.
     */
    private final String CART_VALUE = "cart_value";
    private final String ADDRESS = "address";
    private final String COUPON_CODE = "coupon_code";
    private final String COUPON_VALUE = "coupon_value";
    private final String PROFILE = "profile";
    /**
     * Bundle keys shared by onSaveInstanceState and getValueFromSaveStateInstance; a key must
     * match on both sides, or the restored value falls back to null, 0 or false.
     */
    private final String COUNTRY_LIST = "country_list";
    private final String STATE_LIST = "state_list";
    private final String CITY_LIST = "city_list";

    private final String SELECTED_COUNTRY = "selected_country";
    private final String SELECTED_STATE = "selected_state";
    private final String SELECTED_CITY = "selected_city";

    private final String LAST_SPINNER_COUNTRY_POSITION = "last_spinner_country_position";
    private final String LAST_SPINNER_STATE_POSITION = "last_spinner_state_position";
    private final String LAST_SPINNER_CITY_POSITION = "last_spinner_city_position";
    private final String SAVE_TO_PROFILE_CALL = "save_to_profile_call";
    private final String PROFILE_DATA_SET = "profile_data_set";



    private TextView totalAmountTextView;
    private Toolbar fromAddressToolbar;
    private TextInputLayout firstNameContainer;
    private TextInputLayout lastNameContainer;
    private TextInputLayout streetOneContainer;
    private TextInputLayout streetTwoContainer;
    private TextInputLayout zipCodeContainer;
    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText streetOneEditText;
    private TextInputEditText streetTwoEditText;
    private TextInputEditText zipCodeEditText;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner countrySpinner;
    private AppCompatSpinner stateSpinner;
    private AppCompatCheckBox saveToProfileCheckBox;
    private MaterialButton continueButton;
    private FrameLayout progressBarGroup;
    private NestedScrollView scrollView;
    /**
     * Copied from the launching intent and only displayed or forwarded, never changed here.
     */
    private String totalCartValue;
    private String couponCode;
    private String couponValue;
    /**
     * Comes from the presenter or the restored bundle; when both this and countryList are
     * restored, initializePresenter skips the profile request.
     */
    private Profile profile;
    /**
     * Built only after every check in saveAddressData passes, then read by openPaymentScreen.
     */
    private Address address;
    private String profileId;
    private FromAddressPresenter fromAddressPresenter;


    private SpinnerAdapter countryDataAdapter;
    private SpinnerAdapter stateDataAdapter;
    private SpinnerAdapter cityDataAdapter;
    /**
     * Model lists behind the spinners. Spinner position p maps to list index p - 1, because
     * position 0 always holds the "Select ..." prompt.
     */
    private ArrayList<Country> countryList;
    private ArrayList<State> stateList;
    private ArrayList<City> cityList;
    /**
     * Display strings passed to each SpinnerAdapter; they are changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<String> spinnerCountryValues;
    private ArrayList<String> spinnerStateValues;
    private ArrayList<String> spinnerCityValues;
    private Snackbar snackbar;
    /**
     * May first hold a bare object carrying only an id copied from the profile, until the matching
     * full object is found when its list arrives.
     */
    private Country selectedCountry;
    private State selectedState;
    private City selectedCity;

    /**
     * Make the profile's state and city ids drive the spinner selection only the first time a
     * matching list arrives; later loads show the prompt. These two flags are not saved, so a
     * recreated screen starts them at false.
     */
    private boolean defaultStateIdSet = false;
    private boolean defaultCityIdSet = false;
    /**
     * True while a save-to-profile request is in flight; it is saved in the bundle so the progress
     * overlay can be shown again after recreation.
     */
    private boolean isSaveToProfileApiCalled = false;
    /**
     * Set in onSaveInstanceState and cleared in onPause, so onDestroy can tell whether state was
     * saved after the last pause.
     */
    private boolean isSavedInstanceCalled = false;
    private boolean profileDataSet = false; // To make sure that that for rotation, the previous values shown are not changed.

    /**
     * Last position each listener handled. A callback that reports the same position is ignored,
     * so repeated selection events neither clear the lower lists nor resend requests.
     */
    private int lastSpinnerCountryPosition = 0;
    private int lastSpinnerStatePosition = 0;
    private int lastSpinnerCityPosition = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_from_address);

        totalAmountTextView = findViewById(R.id.total_amount_value);
        continueButton = findViewById(R.id.pay_button);
        fromAddressToolbar = findViewById(R.id.from_address_toolbar);
        firstNameContainer = findViewById(R.id.first_name_container);
        lastNameContainer = findViewById(R.id.last_name_container);
        streetOneContainer = findViewById(R.id.street_one_container);
        streetTwoContainer = findViewById(R.id.street_two_container);
        zipCodeContainer = findViewById(R.id.zip_code_container);
        firstNameEditText = findViewById(R.id.first_name_edit_text);
        lastNameEditText = findViewById(R.id.last_name_edit_text);
        streetOneEditText = findViewById(R.id.street_one_edit_text);
        streetTwoEditText = findViewById(R.id.street_two_edit_text);
        zipCodeEditText = findViewById(R.id.zip_code_edit_text);
        saveToProfileCheckBox = findViewById(R.id.save_to_profile_check_box);
        countrySpinner = findViewById(R.id.country_spinner);
        stateSpinner = findViewById(R.id.state_spinner);
        citySpinner = findViewById(R.id.city_spinner);
        progressBarGroup = findViewById(R.id.progress_bar_view);
        scrollView = findViewById(R.id.scroll_view);

        // The order matters: saved state is restored before initializeScreen so that restored
        // lists fill the spinners, and the presenter comes last because its profile request
        // depends on what was restored.
        displayLoadingProgressBar(false);
        getValueFromIntent();
        getValueFromSaveStateInstance(savedInstanceState);
        setListeners();
        initializeScreen();
        initializePresenter();

    }

    /**
     * With no extra present, totalCartValue stays null and the string concatenation shows it as
     * "null".
     */
    private void getValueFromIntent() {
        if (getIntent() != null) {
            totalCartValue = getIntent().getStringExtra(CART_VALUE);
            couponCode = getIntent().getStringExtra(COUPON_CODE);
            couponValue = getIntent().getStringExtra(COUPON_VALUE);
        }
        totalAmountTextView.setText("$" + totalCartValue);
    }

    /**
     * A missing bundle, as on first launch, leaves every field at its declared default.
     */
    private void getValueFromSaveStateInstance(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable(PROFILE);
            countryList = savedInstanceState.getParcelableArrayList(COUNTRY_LIST);
            stateList = savedInstanceState.getParcelableArrayList(STATE_LIST);
            cityList = savedInstanceState.getParcelableArrayList(CITY_LIST);
            selectedCountry = savedInstanceState.getParcelable(SELECTED_COUNTRY);
            selectedState = savedInstanceState.getParcelable(SELECTED_STATE);
            selectedCity = savedInstanceState.getParcelable(SELECTED_CITY);
            lastSpinnerCountryPosition = savedInstanceState.getInt(LAST_SPINNER_COUNTRY_POSITION);
            lastSpinnerStatePosition = savedInstanceState.getInt(LAST_SPINNER_STATE_POSITION);
            lastSpinnerCityPosition = savedInstanceState.getInt(LAST_SPINNER_CITY_POSITION);
            isSaveToProfileApiCalled = savedInstanceState.getBoolean(SAVE_TO_PROFILE_CALL);
            profileDataSet = savedInstanceState.getBoolean(PROFILE_DATA_SET);

        }

    }

    private void setListeners() {
        addTextChangeListener(firstNameEditText, firstNameContainer);
        addTextChangeListener(lastNameEditText, lastNameContainer);
        addTextChangeListener(streetOneEditText, streetOneContainer);
        addTextChangeListener(streetTwoEditText, streetTwoContainer);
        addTextChangeListener(zipCodeEditText, zipCodeContainer);


        fromAddressToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddressData();
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: with position 2 already handled, a second event for row 2 does nothing,
                // while a move to row 3 clears states and cities and loads the states for the new
                // country.
                if (lastSpinnerCountryPosition != position) {
                    // The lower lists are emptied before the new request, so states or cities from
                    // the previous country never stay selectable.
                    resetStateList();
                    resetCityList();
                    lastSpinnerCountryPosition = position;
                    // Position 0 is the prompt and clears the selection; position 3 picks
                    // countryList.get(2) and requests its states by id.
                    if (position > 0) {
                        selectedCountry = countryList.get(position - 1);
                        fromAddressPresenter.makeStateCall(selectedCountry.getCountryId());
                    } else {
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


                // Same guard as the country spinner, one level down: a new state clears the cities
                // and requests that state's cities.
                if (lastSpinnerStatePosition != position) {
                    resetCityList();
                    lastSpinnerStatePosition = position;
                    if (position > 0) {
                        selectedState = stateList.get(position - 1);
                        fromAddressPresenter.makeCityCall(selectedState.getStateId());
                    } else {
                        // Choosing the prompt drops both the state and city selections and empties
                        // the city spinner; the states stay to be chosen again.
                        selectedState = null;
                        selectedCity = null;
                        resetCityList();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Cities have no lower level, so a change only records the selection.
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
    }

    /**
     * Reuses the object from getLastCustomNonConfigurationInstance when there is one; otherwise it
     * takes FromAddressPresenter.getInstance() and attaches and starts it. The view is set again
     * in both cases, so callbacks reach this instance.
     */
    private void initializePresenter() {
        fromAddressPresenter = (FromAddressPresenter) getLastCustomNonConfigurationInstance();
        if (fromAddressPresenter == null) {
            fromAddressPresenter = FromAddressPresenter.getInstance();
            fromAddressPresenter.onAttachView();
            fromAddressPresenter.start();
        }

        fromAddressPresenter.setView(this);

        // Fetches only when the profile or the country list is missing, so a fully restored screen
        // makes no request.
        if (profile == null || countryList == null)
            fromAddressPresenter.makeGetProfileDataCall();

    }

    /**
     * Each adapter starts with only its prompt row. Restored lists are then appended through the
     * same addList methods the presenter calls, so the restore and load paths behave alike.
     */
    private void initializeScreen() {

        // profileDataSet stops a restored profile from overwriting text the user changed before
        // the screen was recreated.
        if (profile != null)
            if (!profileDataSet)
                onFetchingProfileData(profile);

        spinnerCountryValues = new ArrayList<>();
        spinnerCountryValues.add(getString(R.string.select_country));
        countryDataAdapter = new SpinnerAdapter(spinnerCountryValues);
        countrySpinner.setAdapter(countryDataAdapter);

        if (countryList == null)
            countryList = new ArrayList<>();
        else
            addListCountrySpinner(countryList);

        spinnerStateValues = new ArrayList<>();
        spinnerStateValues.add(getString(R.string.select_state));
        stateDataAdapter = new SpinnerAdapter(spinnerStateValues);
        stateSpinner.setAdapter(stateDataAdapter);

        if (stateList == null)
            stateList = new ArrayList<>();
        else
            addListStatesSpinner(stateList);

        spinnerCityValues = new ArrayList<>();
        spinnerCityValues.add(getString(R.string.select_city));
        cityDataAdapter = new SpinnerAdapter(spinnerCityValues);
        citySpinner.setAdapter(cityDataAdapter);


        if (cityList == null)
            cityList = new ArrayList<>();
        else
            addListCitySpinner(cityList);


        // If a save request was running when the screen was recreated, the overlay hidden in
        // onCreate is shown again.
        if (isSaveToProfileApiCalled)
            progressBarGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Fields are checked top to bottom, and only the first failing field gets focus and an error.
     * Later fields are not checked until the earlier ones pass.
     */
    private void saveAddressData() {
        String firstName = firstNameEditText.getText() == null ? "" : firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText() == null ? "" : lastNameEditText.getText().toString().trim();
        String streetOne = streetOneEditText.getText() == null ? "" : streetOneEditText.getText().toString().trim();
        String streetTwo = streetTwoEditText.getText() == null ? "" : streetTwoEditText.getText().toString().trim();
        String zipCode = zipCodeEditText.getText() == null ? "" : zipCodeEditText.getText().toString().trim();

        if (firstName.isEmpty()) {
            firstNameEditText.requestFocus();
            firstNameContainer.setError(getString(R.string.empty_firstname));
            scrollView.smoothScrollTo(firstNameContainer.getScrollX(), firstNameContainer.getScrollY());
        } else if (!Rules.isNameValid(firstName)) {
            firstNameEditText.requestFocus();
            firstNameContainer.setError(getString(R.string.invalid_name));
            scrollView.smoothScrollTo(firstNameContainer.getScrollX(), firstNameContainer.getScrollY());
        } else if (lastName.isEmpty()) {
            lastNameEditText.requestFocus();
            lastNameContainer.setError(getString(R.string.empty_lastname));
            scrollView.smoothScrollTo(lastNameContainer.getScrollX(), lastNameContainer.getScrollY());
        } else if (!Rules.isNameValid(lastName)) {
            lastNameEditText.requestFocus();
            lastNameContainer.setError(getString(R.string.invalid_name));
            scrollView.smoothScrollTo(lastNameContainer.getScrollX(), lastNameContainer.getScrollY());
        } else if (streetOne.isEmpty()) {
            streetOneEditText.requestFocus();
            streetOneContainer.setError(getString(R.string.empty_street1));
            scrollView.smoothScrollTo(streetOneContainer.getScrollX(), streetOneContainer.getScrollY());
        } else if (!Rules.isAddressValid(streetOne)) {
            streetOneEditText.requestFocus();
            streetOneContainer.setError(getString(R.string.invalid_address));
            scrollView.smoothScrollTo(streetOneContainer.getScrollX(), streetOneContainer.getScrollY());
        } else if (!streetTwo.isEmpty() && !Rules.isAddressValid(streetTwo)) {
            streetTwoEditText.requestFocus();
            streetTwoContainer.setError(getString(R.string.invalid_address));
            scrollView.smoothScrollTo(streetTwoContainer.getScrollX(), streetTwoContainer.getScrollY());
        } else if (zipCode.isEmpty()) {
            zipCodeEditText.requestFocus();
            zipCodeContainer.setError(getString(R.string.empty_zipcode));
        } else if (!Rules.isZipCodeValid(zipCode)) {
            zipCodeEditText.requestFocus();
            zipCodeContainer.setError(getString(R.string.invalid_zip_code));
        } else {
            // Runs only after all text checks pass; the uuid comes from Prefs.
            address = new Address();
            address.setUuid(Prefs.getInstance().getUUID());
            address.setFirstName(firstName);
            address.setLastName(lastName);


            // A spinner left on its prompt yields an empty id string instead of stopping the
            // submit.
            if(selectedCountry==null)
                address.setCountryId("");
            else
                address.setCountryId(String.valueOf(selectedCountry.getCountryId()));

            if(selectedState==null)
                address.setStateId("");
            else
                address.setStateId(String.valueOf(selectedState.getStateId()));

            if(selectedCity==null)
                address.setCityId("");
            else
                address.setCityId(String.valueOf(selectedCity.getCityId()));

            address.setZipCode(zipCode);
            address.setStreetAddressLineOne(streetOne);
            address.setStreetAddressLineTwo(streetTwo);

            // When checked, the address is saved first and the payment screen opens from
            // onSuccessFullResponse; when unchecked, it opens right away.
            if (saveToProfileCheckBox.isChecked()) {
                Log.e(TAG, "save profile data");
                isSaveToProfileApiCalled = true;
                profileId = profile == null ? null : profile.getProfileId();
                fromAddressPresenter.makeSaveToProfileCall(profileId, address);
            } else
                openPaymentScreen();
        }
    }



    /**
     * Clears the in-flight flag and starts PaymentTypeActivity without finishing this screen, so
     * pressing Back returns to the filled form.
     */
    private void openPaymentScreen() {

        isSaveToProfileApiCalled = false;
        Intent intent = new Intent(getApplicationContext(), PaymentTypeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(CART_VALUE, totalCartValue);
        intent.putExtra(ADDRESS, address);
        intent.putExtra(COUPON_VALUE, couponValue);
        intent.putExtra(COUPON_CODE, couponCode);
        startActivity(intent);
    }

    @Override
    public void onFetchingProfileData(Profile profile) {
        this.profile = profile;
        displayLoadingProgressBar(false);
        if (profile != null && !profileDataSet && profile.getProfileId() != null && !profile.getProfileId().isEmpty()) {
            firstNameEditText.setText(profile.getFirstName());
            lastNameEditText.setText(profile.getLastName());
            streetOneEditText.setText(profile.getStreetAddressLineOne());
            streetTwoEditText.setText(profile.getStreetAddressLineTwo());
            // Only the ids are copied here; the addList methods later match these ids, swap in the
            // full objects, and select their rows.
            if(profile.getCountryId()!=null && !profile.getCountryId().isEmpty()) {
                selectedCountry = new Country();
                selectedCountry.setCountryId(profile.getCountryId());
            }
            if(profile.getStateId()!=null && !profile.getStateId().isEmpty())
            {
                selectedState=new State();
                selectedState.setStateId(profile.getStateId());
            }
            if(profile.getCityId()!=null && !profile.getCityId().isEmpty())
            {
                selectedCity=new City();
                selectedCity.setCityId(profile.getCityId());
            }
            zipCodeEditText.setText(profile.getZipCode());
            profileDataSet = true;
        }
    }

    @Override
    public void addListCountrySpinner(ArrayList<Country> countryList) {
        // Only active countries are kept, so spinner row p still maps to this.countryList p - 1.
        this.countryList = new ArrayList<>();
        for (int index = 0; index < countryList.size(); index++) {
            if (countryList.get(index).getActive().equals("1")) {
                this.countryList.add(countryList.get(index));
                spinnerCountryValues.add(countryList.get(index).getCountryName());
            }
        }
        countryDataAdapter.notifyDataSetChanged();
        if (selectedCountry != null) {
            for (int index = 0; index < this.countryList.size(); index++) {
                if (this.countryList.get(index).getCountryId().equals(selectedCountry.getCountryId())) {
                    selectedCountry = this.countryList.get(index);
                    countrySpinner.setSelection(index + 1);
                    break;
                }
            }
        } else {
            if (this.countryList.size() > 0)
                countrySpinner.setSelection(1);
        }
    }

    @Override
    public void addListStatesSpinner(ArrayList<State> stateList) {
        this.stateList = stateList;
        spinnerStateValues.clear();
        spinnerStateValues.add(getString(R.string.select_state));
        for (int index = 0; index < this.stateList.size(); index++) {
            spinnerStateValues.add(index + 1, this.stateList.get(index).getName());
        }
        stateDataAdapter.notifyDataSetChanged();
        // The profile's state is applied only once, and only when the list is non-empty and
        // contains that id. In every other case the prompt row is selected.
        if (selectedState != null && this.stateList.size() > 0 && !defaultStateIdSet) {
            for (int index = 0; index < this.stateList.size(); index++) {
                if (this.stateList.get(index).getStateId().equals(selectedState.getStateId())) {
                    selectedState = this.stateList.get(index);
                    stateSpinner.setSelection(index + 1);
                    defaultStateIdSet = true;
                    break;
                }
            }
        } else {
            stateSpinner.setSelection(0);
        }
    }

    @Override
    public void addListCitySpinner(ArrayList<City> cityList) {
        this.cityList = cityList;
        spinnerCityValues.clear();
        spinnerCityValues.add(getString(R.string.select_city));
        for (int index = 0; index < this.cityList.size(); index++) {
            spinnerCityValues.add(index + 1, this.cityList.get(index).getCityName());
        }
        cityDataAdapter.notifyDataSetChanged();
        if (selectedCity != null && this.cityList.size() > 0 && !defaultCityIdSet) {
            for (int index = 0; index < this.cityList.size(); index++) {
                if (this.cityList.get(index).getCityId().equals(selectedCity.getCityId())) {
                    selectedCity = this.cityList.get(index);
                    citySpinner.setSelection(index + 1);
                    defaultCityIdSet = true;
                    break;
                }
            }
        } else {
            citySpinner.setSelection(0);
        }
    }

    /**
     * Clears the model list along with the display strings, so a later lookup by position can't
     * reach a stale state. The prompt row is then selected.
     */
    private void resetStateList() {
        stateList.clear();
        spinnerStateValues.clear();
        spinnerStateValues.add("Select State");
        stateDataAdapter.notifyDataSetChanged();
        stateSpinner.setSelection(0);
    }

    /**
     * Same as resetStateList, for the city level.
     */
    private void resetCityList() {
        cityList.clear();
        spinnerCityValues.clear();
        spinnerCityValues.add("Select City");
        cityDataAdapter.notifyDataSetChanged();
        citySpinner.setSelection(0);
    }

    @Override
    public void onSuccessFullResponse() {
        displayLoadingProgressBar(false);
        showMessage("Saved to profile successfully");
        openPaymentScreen();
    }

    @Override
    public void displayLoadingProgressBar(boolean loading) {
        if (loading) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Dismisses any error Snackbar held in the field before showing a short message, styled
     * through Utility.initializeSnackBar.
     */
    private void showMessage(String message) {
        if (snackbar != null)
            snackbar.dismiss();
        Snackbar snackbar = Snackbar.make(fromAddressToolbar, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.show();
    }

    @Override
    public void showApiErrorMessage(String errorMessage) {
        if (snackbar != null)
            snackbar.dismiss();
        snackbar = Snackbar.make(fromAddressToolbar, errorMessage, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, this);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromAddressPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    protected void onPause() {
        isSavedInstanceCalled = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        isSavedInstanceCalled = true;

        if (profile != null)
            outState.putParcelable(PROFILE, profile);
        if (countryList != null)
            outState.putParcelableArrayList(COUNTRY_LIST, countryList);
        if (stateList != null)
            outState.putParcelableArrayList(STATE_LIST, stateList);
        if (cityList != null)
            outState.putParcelableArrayList(CITY_LIST, cityList);

        if (selectedCountry != null)
            outState.putParcelable(SELECTED_COUNTRY, selectedCountry);
        if (selectedState != null)
            outState.putParcelable(SELECTED_STATE, selectedState);
        if (selectedCity != null)
            outState.putParcelable(SELECTED_CITY, selectedCity);

        outState.putInt(LAST_SPINNER_COUNTRY_POSITION, lastSpinnerCountryPosition);
        outState.putInt(LAST_SPINNER_STATE_POSITION, lastSpinnerStatePosition);
        outState.putInt(LAST_SPINNER_CITY_POSITION, lastSpinnerCityPosition);
        outState.putBoolean(SAVE_TO_PROFILE_CALL, isSaveToProfileApiCalled);

        outState.putBoolean(PROFILE_DATA_SET, profileDataSet);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (snackbar != null)
            snackbar.dismiss();
        if (!isSavedInstanceCalled) {
            fromAddressPresenter.onDetachView();
        }
        super.onDestroy();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Clears a field's validation error as soon as the user edits it. Disabling the error also
     * removes the space the layout kept for the error text.
     */
    private void addTextChangeListener(TextInputEditText editText, TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The check keeps keystrokes on an error-free field from resetting the layout
                // again.
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

}
