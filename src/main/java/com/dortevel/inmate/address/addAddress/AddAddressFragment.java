/*
 * Collects a recipient's name, street lines, country, state and city, zip code and
 * category-specific fields, then validates them and hands an Address to the presenter for saving.
 * The fragment is the view side of the contract. The presenter delivers country, state and city
 * lists through the addList callbacks. Picking a country or state in a spinner requests the next
 * list down and clears the lists below it. The fragment is retained, so its lists, selections and
 * presenter survive configuration changes, and onCreateView binds fresh adapters to them. API
 * errors show an indefinite snackbar whose action asks the presenter to retry.
 */
package com.dortevel.inmate.address.addAddress;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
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

public class AddAddressFragment extends Fragment implements AddAddressContract.View {
    private final String TAG = AddAddressFragment.class.getSimpleName();
    private View rootView;
    /**
     * Created only while null; because the instance is retained, it stays non-null across view
     * recreation and is not rebuilt there.
     */
    private AddAddressPresenter addAddressBookPresenter;

    private FrameLayout progressBarGroup;
    /**
     * Bundle key written in onSaveInstanceState and read back in getValueFromSavedInstance before
     * the layout is inflated.
     */
    private static final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private boolean isProgressBarVisible = false;
    /**
     * Holds only the retry snackbar from showApiErrorMessage; showMessage dismisses it but keeps
     * its own snackbar in a local.
     */
    private Snackbar snackbar;
    private NestedScrollView scrollView;

    private TextInputLayout firstNameContainer, lastNameContainer, streetOneContainer, streetTwoContainer,baseNameContainer;
    private TextInputLayout zipCodeContainer, inmateIdContainer, facilityNameContainer,idContainer;
    private TextInputEditText firstNameEditText, lastNameEditText, streetOneEditText, streetTwoEditText,baseNameEditText;
    private TextInputEditText zipCodeEditText,inmateIDEditText,facilityNameEditText,idEditText;

    private AppCompatSpinner categorySpinner,countrySpinner, stateSpinner, citySpinner;
    private SpinnerAdapter catagoryDataAdapter,countryDataAdapter, stateDataAdapter, cityDataAdapter;
    /**
     * Spinner position maps to send type: 0 gives "2", 1 gives "3", any other gives "4".
     */
    private ArrayList<String> CategorySelectionValues;
    private String category;
    /**
     * Entry i of each model list is shown at spinner position i + 1, because position 0 always
     * holds the select prompt.
     */
    private ArrayList<Country> countryList;
    private ArrayList<State> stateList;
    private ArrayList<City> cityList;
    /**
     * The adapters are built over these lists, so they are changed in place and then notified, not
     * replaced.
     */
    private ArrayList<String> spinnerCountryValues, spinnerStateValues, spinnerCityValues;
    private Country selectedCountry;
    private State selectedState;
    private City selectedCity;

    /**
     * Last handled positions let the listeners ignore repeated callbacks for the same position.
     * Examples are the initial callback at 0 when an adapter is set, or the callback after a
     * restored selection. Ignoring them avoids duplicate lookups and resets of the child lists.
     */
    private int lastSpinnerCountryPosition = 0;
    private int lastSpinnerStatePosition = 0;
    private int lastSpinnerCityPosition = 0;

    private MaterialButton saveAddressButton;
    /**
     * Send type placed on the Address; it stays empty until the category spinner reports its first
     * selection.
     */
    private String catagoryType ="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps every field across rotation; only the views are recreated
        // in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get Value from saved State
        getValueFromSavedInstance(savedInstanceState);
        // Must run after the saved flag is read, because the progress overlay visibility below
        // depends on it.
        rootView = inflater.inflate(R.layout.fragment_add_address, container, false);

        //TextInputLayout
        firstNameContainer = rootView.findViewById(R.id.first_name_container);
        lastNameContainer = rootView.findViewById(R.id.last_name_container);
        streetOneContainer = rootView.findViewById(R.id.street_one_container);
        streetTwoContainer = rootView.findViewById(R.id.street_two_container);
        zipCodeContainer = rootView.findViewById(R.id.zip_code_container);
        inmateIdContainer = rootView.findViewById(R.id.inmate_id_container);
        facilityNameContainer = rootView.findViewById(R.id.facility_name_container);
        baseNameContainer = rootView.findViewById(R.id.zone_name_container);
        idContainer = rootView.findViewById(R.id.id_name_container);


        //TextInputEditText
        firstNameEditText = rootView.findViewById(R.id.first_name_edit_text);
        lastNameEditText = rootView.findViewById(R.id.last_name_edit_text);
        streetOneEditText = rootView.findViewById(R.id.street_one_edit_text);
        streetTwoEditText = rootView.findViewById(R.id.street_two_edit_text);
        zipCodeEditText = rootView.findViewById(R.id.zip_code_edit_text);
        inmateIDEditText = rootView.findViewById(R.id.inmate_id_edit_text);
        facilityNameEditText = rootView.findViewById(R.id.facility_name_edit_text);
        baseNameEditText = rootView.findViewById(R.id.zone_name_edit_text);
        idEditText = rootView.findViewById(R.id.id_name_edit_text);


        //AppCompatSpinner
        categorySpinner = rootView.findViewById(R.id.category_spinner);
        countrySpinner = rootView.findViewById(R.id.country_spinner);
        stateSpinner = rootView.findViewById(R.id.state_spinner);
        citySpinner = rootView.findViewById(R.id.city_spinner);

        //Button

        saveAddressButton = rootView.findViewById(R.id.save_address_button);

        //Progress Bar
        progressBarGroup = rootView.findViewById(R.id.progress_bar_view);
        scrollView = rootView.findViewById(R.id.scroll_view);
        // Restores the overlay that was showing when the previous view was torn down.
        if (isProgressBarVisible) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }


        // The insertion order defines the positions that the category listener maps to send types.
        CategorySelectionValues = new ArrayList<>();
        CategorySelectionValues.add("Send To Civilian Citizens");
        CategorySelectionValues.add("Send To Military Personnel");
        CategorySelectionValues.add("Send To Inmate");
        catagoryDataAdapter = new SpinnerAdapter(CategorySelectionValues);
        categorySpinner.setAdapter(catagoryDataAdapter);


        // Listeners are attached before initializeSpinners restores retained selections. The
        // last-position fields were retained with them, so the resulting callbacks match and are
        // skipped.
        setListeners();
        initializeSpinners();
        // The presenter comes last, so the adapters already exist when country results arrive.
        initializePresenter(savedInstanceState);
        return rootView;
    }

    private void getValueFromSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            isProgressBarVisible = savedInstanceState.getBoolean(PROGRESS_BAR_VISIBLE, false);
    }

    private void initializePresenter(Bundle savedInstanceState) {
        // Null on first creation only; after rotation the retained presenter is reused and only
        // rebound to the view.
        boolean isNewPresenter = addAddressBookPresenter == null;
        if (isNewPresenter) {
            addAddressBookPresenter = new AddAddressPresenter();
            addAddressBookPresenter.onAttachView();
            addAddressBookPresenter.start();
        }
        addAddressBookPresenter.setView(this);

        // Countries are fetched whenever the presenter is new. After a configuration change the
        // retained countryList and its spinner values are reused.
        if (isNewPresenter) {
            // Only a new presenter fetches countries; a retained one keeps the list already loaded
            // into countryList.
            addAddressBookPresenter.makeCountryCall();
        }

    }

    private void initializeSpinners() {
        // The lists are null only on first creation. Each value list then starts with its prompt
        // at index 0.
        if (countryList == null) {
            countryList = new ArrayList<>();
            spinnerCountryValues = new ArrayList<>();
            spinnerCountryValues.add(getString(R.string.select_country));
        }
        // A new adapter is needed each time because the spinner views are freshly inflated.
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

        // Restores the position as list index plus one. For example, a country at index 4 gives
        // position 5. If indexOf returns -1, this selects the prompt at 0.
        if (selectedCountry != null)
            countrySpinner.setSelection(countryList.indexOf(selectedCountry) + 1);

        if (selectedState != null)
            stateSpinner.setSelection(stateList.indexOf(selectedState) + 1);

        if (selectedCity != null)
            citySpinner.setSelection(cityList.indexOf(selectedCity) + 1);
    }

    private void setListeners() {
        // Each field clears its own error as soon as the user edits it.
        addTextChangeListener(firstNameEditText, firstNameContainer);
        addTextChangeListener(lastNameEditText, lastNameContainer);
        addTextChangeListener(streetOneEditText, streetOneContainer);
        addTextChangeListener(streetTwoEditText, streetTwoContainer);
        addTextChangeListener(zipCodeEditText, zipCodeContainer);
        addTextChangeListener(inmateIDEditText,inmateIdContainer);
        addTextChangeListener(facilityNameEditText,facilityNameContainer);
        addTextChangeListener(idEditText,idContainer);
       addTextChangeListener(baseNameEditText,baseNameContainer);

        saveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddressData();
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is civilian, type "2". It hides all four extra fields, so none of
                // them are read on save.
                category = "";
                if (position == 0) {
                    category = (String) CategorySelectionValues.get(position);
                    catagoryType = "2";
                    baseNameContainer.setVisibility(View.GONE);
                    inmateIdContainer.setVisibility(View.GONE);
                    facilityNameContainer.setVisibility(View.GONE);
                    idContainer.setVisibility(View.GONE);


                }
                else if(position==1)
                {

                    // Position 1 is military, type "3". It shows the military ID and base name
                    // fields and hides the inmate fields.
                    category = (String) CategorySelectionValues.get(position);
                    catagoryType = "3";
                    idContainer.setVisibility(View.VISIBLE);
                    baseNameContainer.setVisibility(View.VISIBLE);
                    inmateIdContainer.setVisibility(View.GONE);
                    facilityNameContainer.setVisibility(View.GONE);
                }
                else
                {
                    // Any other position (only 2 with three labels) is inmate, type "4". It shows
                    // the inmate ID and facility name fields.
                    category = (String) CategorySelectionValues.get(position);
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

                // Skips callbacks for the position already handled, so a restored or repeated
                // selection does not reload states or wipe the children.
                if (lastSpinnerCountryPosition != position) {
                    if (position > 0) {
                        // Spinner positions are offset by the prompt: position 3 maps to
                        // countryList index 2.
                        selectedCountry = countryList.get(position - 1);
                        lastSpinnerCountryPosition = position;
                        // Asynchronous; the results arrive later in addListStatesSpinner.
                        addAddressBookPresenter.makeStateCall(selectedCountry.getCountryId());
                    } else {
                        // Choosing the prompt clears the country. The state and city lists are
                        // still emptied below, so no stale children remain.
                        lastSpinnerCountryPosition = 0;
                        selectedCountry = null;

                    }

                    // to reset the states in the spinner
                    resetStateList();

                    // to reset the cities in the spinner
                    resetCityList();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the country spinner, so the setSelection(0) from resetStateList
                // does not trigger a second reset.
                if (lastSpinnerStatePosition != position) {
                    if (position > 0) {
                        selectedState = stateList.get(position - 1);
                        lastSpinnerStatePosition = position;
                        // The city list is filled later by addListCitySpinner.
                        addAddressBookPresenter.makeCityCall(selectedState.getStateId());
                    } else {
                        lastSpinnerStatePosition = 0;
                        selectedState = null;

                    }
                    // to reset the cities in the spinner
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
                // Cities are the last level, so a selection only records the chosen city.
                if (lastSpinnerCityPosition != position) {
                    if (position > 0) {
                        selectedCity = cityList.get(position - 1);
                        lastSpinnerCityPosition = position;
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
     * Empties the state selection, the model list and the values down to the single prompt. It
     * runs before new states arrive, so states from the previous country never stay selectable.
     */
    private void resetStateList() {
        selectedState = null;
        stateList.clear();
        spinnerStateValues.clear();
        spinnerStateValues.add("Select State");

        stateDataAdapter.notifyDataSetChanged();


        // The position is zeroed before setSelection(0), so the listener treats the resulting
        // callback as unchanged.
        lastSpinnerStatePosition = 0;
        stateSpinner.setSelection(0);
    }

    /**
     * Same reset pattern as the state list, applied to the city level.
     */
    private void resetCityList() {
        selectedCity = null;
        cityList.clear();

        spinnerCityValues.clear();

        spinnerCityValues.add("Select City");

        cityDataAdapter.notifyDataSetChanged();


        lastSpinnerCityPosition = 0;
        citySpinner.setSelection(0);
    }

    /**
     * Runs the checks in a fixed order, and the first failure stops the save. Field errors set the
     * container error and focus the field; the name and street errors also scroll to it. Missing
     * spinner selections show a snackbar instead. Nothing reaches the presenter until every check
     * for the chosen category passes.
     */
    private void saveAddressData() {
        Address address = new Address();
        String firstName, lastName, streetOne, streetTwo, zipCode, inmateId, facilityName,MilitaryId,BaseName;
        // A null Editable is treated as empty input, so the isEmpty checks below report it as
        // missing.
        if (firstNameEditText.getText() == null)
            firstName = "";
        else
            firstName = firstNameEditText.getText().toString().trim();

        if (lastNameEditText.getText() == null)
            lastName = "";
        else
            lastName = lastNameEditText.getText().toString().trim();

        if (streetOneEditText.getText() == null)
            streetOne = "";
        else
            streetOne = streetOneEditText.getText().toString().trim();

        if (streetTwoEditText.getText() == null)
            streetTwo = "";
        else
            streetTwo = streetTwoEditText.getText().toString().trim();

        if (zipCodeEditText.getText() == null)
            zipCode = "";
        else
            zipCode = zipCodeEditText.getText().toString().trim();

        // Order of checks: first name, last name, street one, optional street two, country, state,
        // city, then zip code.
        if (firstName.isEmpty()) {
            firstNameEditText.requestFocus();
            firstNameContainer.setError(getString(R.string.empty_firstname));
            this.scrollView.smoothScrollTo(0, firstNameContainer.getTop());
        } else if (!Rules.isNameValid(firstName)) {
            firstNameEditText.requestFocus();
            firstNameContainer.setError(getString(R.string.invalid_name));
            this.scrollView.smoothScrollTo(0, firstNameContainer.getTop());
        } else if (lastName.isEmpty()) {
            lastNameEditText.requestFocus();
            lastNameContainer.setError(getString(R.string.empty_lastname));
            this.scrollView.smoothScrollTo(0, lastNameContainer.getTop());
        } else if (!Rules.isNameValid(lastName)) {
            lastNameEditText.requestFocus();
            lastNameContainer.setError(getString(R.string.invalid_name));
            this.scrollView.smoothScrollTo(0, lastNameContainer.getTop());
        } else if (streetOne.isEmpty()) {
            streetOneEditText.requestFocus();
            streetOneContainer.setError(getString(R.string.empty_street));
            this.scrollView.smoothScrollTo(0, streetOneContainer.getTop());
        } else if (!Rules.isAddressValid(streetOne)) {
            streetOneEditText.requestFocus();
            streetOneContainer.setError(getString(R.string.invalid_address));
            this.scrollView.smoothScrollTo(0, streetOneContainer.getTop());

        } else if (!streetTwo.isEmpty() && !Rules.isAddressValid(streetTwo)) {
            streetTwoEditText.requestFocus();
            streetTwoContainer.setError(getString(R.string.invalid_address));
            this.scrollView.smoothScrollTo(0, streetTwoContainer.getTop());
        } else if (selectedCountry == null) {
            showMessage(getString(R.string.please_select_country));
        } else if (selectedState == null) {
            showMessage(getString(R.string.please_select_state));
        } else if (selectedCity == null) {
            showMessage(getString(R.string.please_select_city));
        } else if (zipCode.isEmpty()) {
            zipCodeEditText.requestFocus();
            zipCodeContainer.setError(getString(R.string.empty_zipcode));
        } else if (!Rules.isZipCodeValid(zipCode)) {
            zipCodeEditText.requestFocus();
            zipCodeContainer.setError(getString(R.string.invalid_zip_code));
        }
        else
        {
            // Inmate branch: requires an inmate ID and a facility name, and the facility name must
            // also pass the address rule.
            if(catagoryType == "4"){
                if (inmateIDEditText.getText() == null)
                    inmateId = "";
                else
                    inmateId = inmateIDEditText.getText().toString().trim();

                if (facilityNameEditText.getText() == null)
                    facilityName = "";
                else
                    facilityName = facilityNameEditText.getText().toString().trim();
                if (inmateId.isEmpty()) {
                    inmateIDEditText.requestFocus();
                    inmateIdContainer.setError(getString(R.string.empty_inmateid));
                }
                else if (facilityName.isEmpty()) {
                    facilityNameEditText.requestFocus();
                    facilityNameContainer.setError(getString(R.string.empty_facilityname));
                }
                else if (!Rules.isAddressValid(facilityName)) {
                    facilityNameEditText.requestFocus();
                    facilityNameContainer.setError(getString(R.string.invalid_facility_name));
                }
                else {
                    // The military fields are sent as empty strings because this category does not
                    // use them.
                    address.setUuid(Prefs.getInstance().getUUID());
                    address.setFirstName(firstName);
                    address.setLastName(lastName);
                    address.setCountryId(String.valueOf(selectedCountry.getCountryId()));
                    address.setStateId(String.valueOf(selectedState.getStateId()));
                    address.setCityId(String.valueOf(selectedCity.getCityId()));
                    address.setZipCode(zipCode);
                    address.setStreetAddressLineOne(streetOne);
                    address.setStreetAddressLineTwo(streetTwo);
                    address.setSendType(catagoryType);
                    address.setInmateId(inmateId);
                    address.setFacilityName(facilityName);
                    address.setMilitaryId("");
                    address.setbaseName("");
                    // Asynchronous; success arrives through onSuccessFullResponse and errors
                    // through showApiErrorMessage.
                    addAddressBookPresenter.saveAddress(address);
                }

            }
            else if( catagoryType == "3"){
                if (baseNameEditText.getText() == null)
                    BaseName = "";
                else
                    BaseName = baseNameEditText.getText().toString().trim();

                if (idEditText.getText() == null)
                    MilitaryId = "";
                else
                    MilitaryId = idEditText.getText().toString().trim();

                if (MilitaryId.isEmpty()) {
                    idEditText.requestFocus();
                    idContainer.setError(getString(R.string.empty_military_id));
                }
                else if (BaseName.isEmpty()) {
                    baseNameEditText.requestFocus();
                    baseNameContainer.setError(getString(R.string.empty_zone));
                }
                else if (!Rules.isAddressValid(BaseName)) {
                    baseNameEditText.requestFocus();
                    baseNameContainer.setError(getString(R.string.invalid_base_name));
                }
                else {
                    address.setUuid(Prefs.getInstance().getUUID());
                    address.setFirstName(firstName);
                    address.setLastName(lastName);
                    address.setCountryId(String.valueOf(selectedCountry.getCountryId()));
                    address.setStateId(String.valueOf(selectedState.getStateId()));
                    address.setCityId(String.valueOf(selectedCity.getCityId()));
                    address.setZipCode(zipCode);
                    address.setStreetAddressLineOne(streetOne);
                    address.setStreetAddressLineTwo(streetTwo);
                    address.setSendType(catagoryType);
                    address.setMilitaryId(MilitaryId);
                    address.setbaseName(BaseName);
                    address.setInmateId("");
                    address.setFacilityName("");
                    addAddressBookPresenter.saveAddress(address);
                }

            }
            else{
                // Civilian case: all four category-specific fields are sent as empty strings.
                address.setUuid(Prefs.getInstance().getUUID());
                address.setFirstName(firstName);
                address.setLastName(lastName);
                address.setCountryId(String.valueOf(selectedCountry.getCountryId()));
                address.setStateId(String.valueOf(selectedState.getStateId()));
                address.setCityId(String.valueOf(selectedCity.getCityId()));
                address.setZipCode(zipCode);
                address.setStreetAddressLineOne(streetOne);
                address.setStreetAddressLineTwo(streetTwo);
                address.setSendType(catagoryType);
                address.setInmateId("");
                address.setFacilityName("");
                address.setMilitaryId("");
                address.setbaseName("");
                addAddressBookPresenter.saveAddress(address);
            }
        }
    }


    @Override
    public void addListCountrySpinner(ArrayList<Country> countries) {
        // Keeps only countries whose active flag equals "1", appending each name to the spinner
        // values after the prompt.
        countryList = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getActive().equals("1")) {
                countryList.add(countries.get(i));
                spinnerCountryValues.add(countries.get(i).getCountryName());
            }
        }
        // Notifying the adapter makes the appended names visible in the already bound spinner.
        countryDataAdapter.notifyDataSetChanged();

        // Select the Default Country as USA
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCountryName().equalsIgnoreCase("USA")) {
                countrySpinner.setSelection(i + 1);
            }
        }
    }

    @Override
    public void addListStatesSpinner(ArrayList<State> states) {
        // Keeps the presenter's list as the model and rebuilds the values as the prompt plus each
        // name at i + 1. For example, three states fill positions 1 to 3.
        stateList = states;
        spinnerStateValues.clear();
        spinnerStateValues.add(getString(R.string.select_state));
        for (int i = 0; i < stateList.size(); i++) {
            spinnerStateValues.add((i + 1), stateList.get(i).getName());
        }
        stateDataAdapter.notifyDataSetChanged();
        // Leaves the prompt selected; lastSpinnerStatePosition is already 0, so the callback is
        // skipped and nothing is reset.
        stateSpinner.setSelection(0);
    }

    @Override
    public void addListCitySpinner(ArrayList<City> cities) {
        // Same rebuild as the state list: prompt at 0 and city i at position i + 1.
        cityList = cities;
        spinnerCityValues.clear();
        spinnerCityValues.add(getString(R.string.select_city));
        for (int i = 0; i < cityList.size(); i++) {
            spinnerCityValues.add((i + 1), cityList.get(i).getCityName());
        }
        cityDataAdapter.notifyDataSetChanged();
        citySpinner.setSelection(0);
    }

    @Override
    public void onSuccessFullResponse() {
        // Confirms the save, then leaves the screen through the host activity's back handling.
        showMessage(getString(R.string.address_added));
        getActivity().onBackPressed();
    }

    @Override
    public void displayLoadingProgressBar(boolean show) {
        // The overlay visibility set here is what onSaveInstanceState later records.
        if (show) {
            progressBarGroup.setVisibility(View.VISIBLE);
        } else {
            progressBarGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A short, transient message. Any retry snackbar is dismissed first so the two do not overlap;
     * this one is not stored in the field.
     */
    private void showMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        Snackbar messageSnackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
        Utility.initializeSnackBar(messageSnackbar, getContext());
        messageSnackbar.show();
    }

    @Override
    public void showApiErrorMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        // Indefinite, so the error stays until the user retries or another message replaces it.
        snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
        Utility.initializeSnackBar(snackbar, getContext());

        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter to repeat its API request, then removes the prompt.
                addAddressBookPresenter.retryApi();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        // Because the instance is retained, this runs only when the fragment itself is destroyed,
        // not on rotation, so the presenter stays attached across view rebuilds.
        if (snackbar != null)
            snackbar.dismiss();
        addAddressBookPresenter.onDetachView();
        super.onDestroy();
    }

    /**
     * Attaches a watcher that clears the layout's error as soon as the text changes after a failed
     * validation.
     */
    private void addTextChangeListener(TextInputEditText textInputEditText, final TextInputLayout textInputLayout) {
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only acts while an error is showing, so normal typing does not reset the layout
                // on every keystroke. Disabling the error also removes the space it took.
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

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Reads the overlay's actual visibility, which reflects every displayLoadingProgressBar
        // call since the view was created.
        outState.putBoolean(PROGRESS_BAR_VISIBLE, (progressBarGroup.getVisibility() == View.VISIBLE));
        super.onSaveInstanceState(outState);
    }
}
