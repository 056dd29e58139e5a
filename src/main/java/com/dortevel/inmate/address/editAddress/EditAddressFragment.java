/*
 * Provides the screen that edits a saved mailing address, prefilled from an Address passed in the
 * fragment arguments under "address". Text fields, a category spinner and cascading country, state
 * and city spinners collect the data, and updateAddress validates it before handing a new Address
 * to the presenter. The presenter answers through the contract callbacks: addListCountrySpinner,
 * addListStatesSpinner and addListCitySpinner fill the spinners, then onSuccessFullResponse or
 * showApiErrorMessage reports the result. While isValueSet is false, each incoming list selects
 * the entry whose id matches the prefilled address, and the city list ends that phase. The
 * instance is retained, so the presenter, the lists and the selections survive configuration
 * changes and only the views are rebuilt.
 */
package com.dortevel.inmate.address.editAddress;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevel.inmate.R;
import com.dortevel.inmate.address.SpinnerAdapter;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.bean.City;
import com.dortevel.inmate.bean.Country;
import com.dortevel.inmate.bean.State;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.util.Rules;
import com.dortevel.inmate.util.Utility;

import java.util.ArrayList;

public class EditAddressFragment extends Fragment implements EditAddressContract.View {

    private final String TAG = EditAddressFragment.class.getSimpleName();
    /**
     * Bundle key for whether the loading overlay was visible when state was saved.
     */
    private final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";

    /**
     * Created once in initializePresenter and kept across view rebuilds because the instance is
     * retained.
     */
    private EditAddressPresenter editAddressPresenter;

    private View rootView;
    private ScrollView scrollView;
    private FrameLayout progressBarGroup;
    private TextInputLayout firstNameContainer;
    private TextInputLayout lastNameContainer;
    private TextInputLayout streetOneContainer;
    private TextInputLayout streetTwoContainer;
    private TextInputLayout zipCodeContainer;
    private TextInputLayout inmateIdContainer;
    private TextInputLayout facilityNameContainer;
    private TextInputLayout baseNameContainer;
    private TextInputLayout idContainer;
    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText streetOneEditText;
    private TextInputEditText streetTwoEditText;
    private TextInputEditText zipCodeEditText;
    private TextInputEditText inmateIDEditText;
    private TextInputEditText facilityNameEditText;
    private TextInputEditText baseNameEditText;
    private TextInputEditText idEditText;
    private AppCompatSpinner categorySpinner;
    private AppCompatSpinner countrySpinner;
    private AppCompatSpinner stateSpinner;
    private AppCompatSpinner citySpinner;
    private MaterialButton updateAddressButton;
    private Snackbar snackbar;

    private SpinnerAdapter catagoryDataAdapter;
    private SpinnerAdapter countryDataAdapter;
    private SpinnerAdapter stateDataAdapter;
    private SpinnerAdapter cityDataAdapter;

    /**
     * Labels for the category spinner; positions 0, 1 and 2 map to send types "2", "3" and "4" in
     * the category listener.
     */
    private ArrayList<String> CategorySelectionValues;

    /**
     * Each list runs parallel to its spinner*Values list, where index 0 holds a "select"
     * placeholder, so list item i appears at spinner position i + 1.
     */
    private ArrayList<Country> countryList;
    private ArrayList<State> stateList;
    private ArrayList<City> cityList;

    private Country selectedCountry;
    private State selectedState;
    private City selectedCity;

    private ArrayList<String> spinnerCountryValues;
    private ArrayList<String> spinnerStateValues;
    private ArrayList<String> spinnerCityValues;

    private boolean isProgressBarVisible = false;

    /**
     * False while the spinners are still being matched to the prefilled address; set to true in
     * addListCitySpinner, after which user changes in the spinners trigger state and city
     * requests.
     */
    private boolean isValueSet = false;

    private Address address;
    private String addressId;

    /**
     * Last handled spinner positions, 0 meaning the placeholder; they let the listeners ignore a
     * selection event for the position already handled.
     */
    private int lastSpinnerCountryPosition = 0;
    private int lastSpinnerStatePosition = 0;
    private int lastSpinnerCityPosition = 0;

    private String category;
    /**
     * Send type of the chosen category, written by the category listener and copied into the
     * Address on update; stays empty until the spinner first reports a selection.
     */
    private String catagoryType = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment's fields across configuration changes, so onCreateView must
        // reconnect views to the presenter and lists that already exist.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before the views exist so the overlay can be shown or hidden right after inflation.
        getValueFromSavedInstance(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_edit_address, container, false);
        firstNameContainer = rootView.findViewById(R.id.first_name_container);
        lastNameContainer = rootView.findViewById(R.id.last_name_container);
        streetOneContainer = rootView.findViewById(R.id.street_one_container);
        streetTwoContainer = rootView.findViewById(R.id.street_two_container);
        zipCodeContainer = rootView.findViewById(R.id.zip_code_container);
        inmateIdContainer = rootView.findViewById(R.id.inmate_id_container);
        facilityNameContainer = rootView.findViewById(R.id.facility_name_container);
        baseNameContainer = rootView.findViewById(R.id.zone_name_container);
        idContainer = rootView.findViewById(R.id.id_name_container);
        firstNameEditText = rootView.findViewById(R.id.first_name_edit_text);
        lastNameEditText = rootView.findViewById(R.id.last_name_edit_text);
        streetOneEditText = rootView.findViewById(R.id.street_one_edit_text);
        streetTwoEditText = rootView.findViewById(R.id.street_two_edit_text);
        zipCodeEditText = rootView.findViewById(R.id.zip_code_edit_text);
        inmateIDEditText = rootView.findViewById(R.id.inmate_id_edit_text);
        facilityNameEditText = rootView.findViewById(R.id.facility_name_edit_text);
        baseNameEditText = rootView.findViewById(R.id.zone_name_edit_text);
        idEditText = rootView.findViewById(R.id.id_name_edit_text);
        categorySpinner = rootView.findViewById(R.id.category_spinner);
        countrySpinner = rootView.findViewById(R.id.country_spinner);
        stateSpinner = rootView.findViewById(R.id.state_spinner);
        citySpinner = rootView.findViewById(R.id.city_spinner);
        updateAddressButton = rootView.findViewById(R.id.update_address_button);
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        scrollView = rootView.findViewById(R.id.scroll_view);

        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
        CategorySelectionValues = new ArrayList<>();
        CategorySelectionValues.add("Send To Civilian Citizens");
        CategorySelectionValues.add("Send To Military Personnel");
        CategorySelectionValues.add("Send To Inmate");

        catagoryDataAdapter = new SpinnerAdapter(CategorySelectionValues);
        categorySpinner.setAdapter(catagoryDataAdapter);

        // Listeners go on before initializeSpinners restores retained selections; the restored
        // positions equal the retained lastSpinner*Position values, so those events do not reset
        // the state and city lists.
        setListeners();
        initializeSpinners();
        initializePresenter(savedInstanceState);

        // Prefills the text fields from the arguments every time the view is built, not only on
        // first creation.
        if (getArguments() != null) {
            address = getArguments().getParcelable("address");
        }
        if (address != null) {
            setValuesOfAddress();
        }

        return rootView;
    }

    /**
     * Only the overlay flag is restored from the bundle; all other state lives in retained fields.
     */
    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE, false);
        }
    }

    /**
     * A null presenter means first creation: the presenter is built, attached and started once,
     * and setView runs every time so it points at this instance.
     */
    private void initializePresenter(Bundle savedInstanceState) {
        boolean isNewPresenter = editAddressPresenter == null;
        if (isNewPresenter) {
            editAddressPresenter = new EditAddressPresenter();
            editAddressPresenter.onAttachView();
            editAddressPresenter.start();
        }
        editAddressPresenter.setView(this);

        // Network loading and address prefill run whenever the presenter is new. After a
        // configuration change, the retained lists and selections are restored by
        // initializeSpinners instead.
        if (isNewPresenter) {
            if (getArguments() != null) {
                address = getArguments().getParcelable("address");
                if (address != null) {
                    setValuesOfAddress();
                }
            }
            // Loading begins with countries; states and cities follow from spinner selections or
            // presenter logic.
            editAddressPresenter.makeCountryCall();
        }
    }

    /**
     * Wires the error-clearing watchers, the update button and the four spinner listeners.
     */
    private void setListeners() {
        addTextChangeListener(firstNameEditText, firstNameContainer);
        addTextChangeListener(lastNameEditText, lastNameContainer);
        addTextChangeListener(streetOneEditText, streetOneContainer);
        addTextChangeListener(streetTwoEditText, streetTwoContainer);
        addTextChangeListener(zipCodeEditText, zipCodeContainer);
        addTextChangeListener(inmateIDEditText, inmateIdContainer);
        addTextChangeListener(facilityNameEditText, facilityNameContainer);
        addTextChangeListener(idEditText, idContainer);
        addTextChangeListener(baseNameEditText, baseNameContainer);
        updateAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddress();
            }
        });


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each category shows only its own extra fields: civilian (type "2") shows none,
                // military (type "3") shows the id and base name fields, inmate (type "4") shows
                // the inmate id and facility name fields.
                category = "";
                if (position == 0) {
                    category = CategorySelectionValues.get(position);
                    catagoryType = "2";
                    baseNameContainer.setVisibility(View.GONE);
                    inmateIdContainer.setVisibility(View.GONE);
                    facilityNameContainer.setVisibility(View.GONE);
                    idContainer.setVisibility(View.GONE);

                } else if (position == 1) {
                    category = CategorySelectionValues.get(position);
                    catagoryType = "3";
                    idContainer.setVisibility(View.VISIBLE);
                    baseNameContainer.setVisibility(View.VISIBLE);
                    inmateIdContainer.setVisibility(View.GONE);
                    facilityNameContainer.setVisibility(View.GONE);
                } else {
                    category = CategorySelectionValues.get(position);
                    catagoryType = "4";
                    inmateIdContainer.setVisibility(View.VISIBLE);
                    facilityNameContainer.setVisibility(View.VISIBLE);
                    baseNameContainer.setVisibility(View.GONE);
                    idContainer.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "select" placeholder, so list items are shifted by one
                if (lastSpinnerCountryPosition != position) {
                    if (position > 0) {
                        selectedCountry = countryList.get(position - 1);
                        lastSpinnerCountryPosition = position;
                        // During prefill no state request is sent from here; requests come from
                        // this listener only after isValueSet is true.
                        if (isValueSet) {
                            editAddressPresenter.makeStateCall(selectedCountry.getCountryId());
                        }
                    } else {
                        lastSpinnerCountryPosition = 0;
                        selectedCountry = null;
                    }
                    // Any country change, including back to the placeholder, empties the state and
                    // city spinners so an old state or city cannot remain paired with a new
                    // country.
                    resetStateList();
                    resetCityList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern as the country spinner, one level down: a real state requests its cities
        // once prefill is done, and any state change clears the city spinner.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastSpinnerStatePosition != position) {
                    if (position > 0) {
                        selectedState = stateList.get(position - 1);
                        lastSpinnerStatePosition = position;
                        if (isValueSet) {
                            editAddressPresenter.makeCityCall(selectedState.getStateId());
                        }
                    } else {
                        lastSpinnerStatePosition = 0;
                        selectedState = null;
                    }
                    resetCityList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The last level only records the selection; there is nothing below it to load or reset.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lastSpinnerCityPosition != position) {
                    if (position > 0) {
                        lastSpinnerCityPosition = position;
                        selectedCity = cityList.get(position - 1);
                    } else {
                        lastSpinnerCityPosition = 0;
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
     * On first creation the lists are null and each spinner gets a list holding only its
     * placeholder. On a rebuild the retained lists are reused and each retained selection is
     * restored at its list index plus one; for example, a selected state at index 3 of stateList
     * selects spinner position 4.
     */
    private void initializeSpinners() {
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

        if (selectedCountry != null) {
            countrySpinner.setSelection(countryList.indexOf(selectedCountry) + 1);
        }

        if (selectedState != null) {
            stateSpinner.setSelection(stateList.indexOf(selectedState) + 1);
        }

        if (selectedCity != null) {
            citySpinner.setSelection(cityList.indexOf(selectedCity) + 1);
        }
    }

    /**
     * Copies the address into the text fields and hands the presenter the prefill flag and the
     * saved country and state ids.
     */
    private void setValuesOfAddress() {
        addressId = address.getAddressId();
        firstNameEditText.setText(address.getFirstName());
        lastNameEditText.setText(address.getLastName());
        streetOneEditText.setText(address.getStreetAddressLineOne());
        streetTwoEditText.setText(address.getStreetAddressLineTwo());
        zipCodeEditText.setText(address.getZipCode());
        inmateIDEditText.setText(address.getInmateId());
        facilityNameEditText.setText(address.getFacilityName());
        idEditText.setText(address.getMilitaryId());
        baseNameEditText.setText(address.getbaseName());

        editAddressPresenter.valuesSet(isValueSet);
        editAddressPresenter.setCountryAndStateId(address.getCountryId(), address.getStateId());

        // The category is set from the saved send type only before prefill finishes, so a later
        // rebuild keeps the user's choice. Type "2" selects position 0, "3" selects 1, and any
        // other value, such as "4", selects 2.
        if (!isValueSet) {

            if ("2".equals(address.getSendType())) {
                categorySpinner.setSelection(0);

            } else {
                if ("3".equals(address.getSendType())) {
                    categorySpinner.setSelection(1);
                } else {
                    categorySpinner.setSelection(2);
                }
            }
        }
    }

    /**
     * Reads and trims every field, with a null getText treated as empty. The checks run in order
     * and only the first failure is reported: text field errors set the layout error and scroll to
     * that field, while a missing spinner choice shows a snackbar. Only when all shared checks
     * pass are the category-specific fields checked and the request sent.
     */
    private void updateAddress() {
        address = new Address();
        String firstName = firstNameEditText.getText() == null ? "" : firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText() == null ? "" : lastNameEditText.getText().toString().trim();
        String streetOne = streetOneEditText.getText() == null ? "" : streetOneEditText.getText().toString().trim();
        String streetTwo = streetTwoEditText.getText() == null ? "" : streetTwoEditText.getText().toString().trim();
        String zipCode = zipCodeEditText.getText() == null ? "" : zipCodeEditText.getText().toString().trim();
        String inmateId = inmateIDEditText.getText() == null ? "" : inmateIDEditText.getText().toString().trim();
        String facilityName = facilityNameEditText.getText() == null ? "" : facilityNameEditText.getText().toString().trim();
        String baseName = baseNameEditText.getText() == null ? "" : baseNameEditText.getText().toString().trim();
        String militaryId = idEditText.getText() == null ? "" : idEditText.getText().toString().trim();
        if (firstName.isEmpty()) {
            firstNameContainer.setError(getString(R.string.empty_firstname));
            scrollView.smoothScrollTo(0, firstNameContainer.getTop());
        } else if (!Rules.isNameValid(firstName)) {
            firstNameContainer.setError(getString(R.string.invalid_name));
            scrollView.smoothScrollTo(0, firstNameContainer.getTop());
        } else if (lastName.isEmpty()) {
            lastNameContainer.setError(getString(R.string.empty_lastname));
            scrollView.smoothScrollTo(0, lastNameContainer.getTop());
        } else if (!Rules.isNameValid(lastName)) {
            lastNameContainer.setError(getString(R.string.invalid_name));
            scrollView.smoothScrollTo(0, lastNameContainer.getTop());
        } else if (streetOne.isEmpty()) {
            streetOneContainer.setError(getString(R.string.empty_street));
            scrollView.smoothScrollTo(0, streetOneContainer.getTop());
        } else if (!Rules.isAddressValid(streetOne)) {
            streetOneContainer.setError(getString(R.string.invalid_address));
            scrollView.smoothScrollTo(0, streetOneContainer.getTop());
        } else if (!streetTwo.isEmpty() && !Rules.isAddressValid(streetTwo)) {
            streetTwoContainer.setError(getString(R.string.invalid_address));
            scrollView.smoothScrollTo(0, streetTwoContainer.getTop());
        } else if (selectedCountry == null) {
            showMessage(getString(R.string.please_select_country));
        } else if (selectedState == null) {
            showMessage(getString(R.string.please_select_state));
        } else if (selectedCity == null) {
            showMessage(getString(R.string.please_select_city));
        } else if (zipCode.isEmpty()) {
            zipCodeContainer.setError(getString(R.string.empty_zipcode));
        } else if (!Rules.isZipCodeValid(zipCode)) {
            zipCodeContainer.setError(getString(R.string.invalid_zip_code));
        } else {
            // Inmate addresses need an inmate id and a valid facility name; the military fields
            // are sent as empty strings.
            if (catagoryType == "4") {
                if (inmateId.isEmpty()) {
                    inmateIDEditText.requestFocus();
                    inmateIdContainer.setError(getString(R.string.empty_inmateid));
                } else if (facilityName.isEmpty()) {
                    facilityNameContainer.setError(getString(R.string.empty_facilityname));
                } else if (!Rules.isAddressValid(facilityName)) {
                    facilityNameContainer.setError(getString(R.string.invalid_facility_name));
                } else {
                    // addressId comes from the prefilled address, so the presenter updates the
                    // existing record rather than creating one.
                    address.setAddressId(addressId);
                    address.setUuid(Prefs.getInstance().getUUID());
                    address.setFirstName(firstName);
                    address.setLastName(lastName);
                    address.setCountryId(selectedCountry.getCountryId());
                    address.setStateId(selectedState.getStateId());
                    address.setCityId(selectedCity.getCityId());
                    address.setZipCode(zipCode);
                    address.setStreetAddressLineOne(streetOne);
                    address.setStreetAddressLineTwo(streetTwo);
                    address.setSendType(catagoryType);
                    address.setInmateId(inmateId);
                    address.setFacilityName(facilityName);
                    address.setMilitaryId("");
                    address.setbaseName("");
                    editAddressPresenter.makeUpdateAddressCall(address);
                }

            } else if (catagoryType == "3") {
                if (militaryId.isEmpty()) {
                    idContainer.setError(getString(R.string.empty_military_id));
                } else if (baseName.isEmpty()) {
                    baseNameContainer.setError(getString(R.string.empty_zone));
                } else {
                    address.setAddressId(addressId);
                    address.setUuid(Prefs.getInstance().getUUID());
                    address.setFirstName(firstName);
                    address.setLastName(lastName);
                    address.setCountryId(selectedCountry.getCountryId());
                    address.setStateId(selectedState.getStateId());
                    address.setCityId(selectedCity.getCityId());
                    address.setZipCode(zipCode);
                    address.setStreetAddressLineOne(streetOne);
                    address.setStreetAddressLineTwo(streetTwo);
                    address.setSendType(catagoryType);
                    address.setMilitaryId(militaryId);
                    address.setbaseName(baseName);
                    address.setInmateId("");
                    address.setFacilityName("");
                    editAddressPresenter.makeUpdateAddressCall(address);
                }

            } else {
                // Civilian and any other category need no extra fields, so all four
                // category-specific values are sent empty.
                address.setAddressId(addressId);
                address.setUuid(Prefs.getInstance().getUUID());
                address.setFirstName(firstName);
                address.setLastName(lastName);
                address.setCountryId(selectedCountry.getCountryId());
                address.setStateId(selectedState.getStateId());
                address.setCityId(selectedCity.getCityId());
                address.setZipCode(zipCode);
                address.setStreetAddressLineOne(streetOne);
                address.setStreetAddressLineTwo(streetTwo);
                address.setSendType(catagoryType);
                address.setInmateId("");
                address.setFacilityName("");
                address.setMilitaryId("");
                address.setbaseName("");
                editAddressPresenter.makeUpdateAddressCall(address);
            }

        }
    }

    /**
     * Clears the selected state, the state list and the labels down to the placeholder, then
     * points the spinner at position 0; resetCityList does the same for the city level.
     */
    private void resetStateList() {
        selectedState = null;
        stateList.clear();
        spinnerStateValues.clear();
        spinnerStateValues.add("Select State");
        stateDataAdapter.notifyDataSetChanged();
        stateSpinner.setSelection(0);
    }

    private void resetCityList() {
        selectedCity = null;
        cityList.clear();
        spinnerCityValues.clear();
        spinnerCityValues.add("Select City");
        cityDataAdapter.notifyDataSetChanged();
        citySpinner.setSelection(0);
    }

    @Override
    public void addListCountrySpinner(ArrayList<Country> list) {
        countryList = list;

        for (int i = 0; i < countryList.size(); i++) {
            spinnerCountryValues.add(i + 1, countryList.get(i).getCountryName());
        }
        countryDataAdapter.notifyDataSetChanged();

        if (!isValueSet) {
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getCountryId().equals(address.getCountryId())) {
                    countrySpinner.setSelection(i + 1);
                    return;
                }
            }
        }
    }

    @Override
    public void addListCitySpinner(ArrayList<City> list) {
        cityList = list;

        spinnerCityValues.clear();
        spinnerCityValues.add(getString(R.string.select_city));
        for (int i = 0; i < cityList.size(); i++) {
            spinnerCityValues.add(i + 1, cityList.get(i).getCityName());
        }
        cityDataAdapter.notifyDataSetChanged();

        // Finishes the prefill phase: after trying to select the saved city, it hides the overlay
        // and sets isValueSet here and in the presenter, so later spinner changes send requests
        // from the listeners. After prefill, each new city list starts at the placeholder.
        if (!isValueSet) {
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getCityId().equals(address.getCityId())) {
                    citySpinner.setSelection(i + 1);
                    break;
                }
            }
            displayLoadingProgressBar(false);
            isValueSet = true;
            editAddressPresenter.valuesSet(true);
        } else {
            citySpinner.setSelection(0);
        }
    }

    @Override
    public void addListStatesSpinner(ArrayList<State> list) {
        stateList = list;

        spinnerStateValues.clear();
        spinnerStateValues.add(getString(R.string.select_state));
        for (int i = 0; i < stateList.size(); i++) {
            spinnerStateValues.add(i + 1, stateList.get(i).getName());
        }
        stateDataAdapter.notifyDataSetChanged();

        if (!isValueSet) {
            for (int i = 0; i < stateList.size(); i++) {
                if (stateList.get(i).getStateId().equals(address.getStateId())) {
                    stateSpinner.setSelection(i + 1);
                    return;
                }
            }
        } else {
            stateSpinner.setSelection(0);
        }
    }

    @Override
    public void onSuccessFullResponse() {
        displayLoadingProgressBar(false);
        showMessage(getString(R.string.address_updated));
        getActivity().onBackPressed();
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
     * Dismisses any current snackbar first, so at most one message from this screen is visible;
     * plain messages close after the short duration.
     */
    public void showMessage(String message) {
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
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddressPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void setPresenter(EditAddressContract.Presenter presenter) {

    }

    @Override
    public void onDestroy() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        editAddressPresenter.onDetachView();
        super.onDestroy();
    }

    /**
     * Clears a field's error as soon as the user edits it; disabling the error also collapses the
     * space the error message used.
     */
    private void addTextChangeListener(final TextInputEditText editText, final TextInputLayout textInputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checking first means normal typing in a field with no error does no extra work.
                if (textInputLayout.getError() != null) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the overlay's actual visibility, which reflects displayLoadingProgressBar calls,
        // rather than the isProgressBarVisible field.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, progressBarGroup.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }
}
