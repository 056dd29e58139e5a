/*
 * Checks the card fields one at a time and builds a JSON payload from the card details. It passes
 * that payload to AcceptPresenter together with the amount, holder name, address and coupon. It
 * then answers the presenter's callbacks by hiding the progress, showing a message and opening
 * either the home screen or the failure screen. The fragment registers itself as the presenter's
 * view when its view is created and detaches when the view is destroyed.
 */
package com.dortevel.inmate.payment.paymentType;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.home.HomeActivity;
import com.dortevel.inmate.payment.PaymentFailActivity;
import com.dortevel.inmate.util.Utility;

import java.util.Calendar;

/**
 * The card form of PaymentTypeActivity: checks the card details and hands them to AcceptPresenter.
 * No gateway SDK is served here to turn a card into a token, so the data value is not opaque: it
 * is the card number, expiry and CVV as plain JSON, sent with the descriptor below.
 */
public class AcceptFragment extends Fragment implements AcceptPaymentContract.View {

    /**
     * Descriptor of the opaque payment data the gateway accepts from an in-app card form.
     */
    private final String PAYMENT_DATA_DESCRIPTOR = "COMMON.ACCEPT.INAPP.PAYMENT";

    private AcceptPresenter acceptPresenter;
    private View rootView;
    private TextInputLayout cardNumberContainer, expiryContainer, cvvContainer, cardHolderContainer;
    private TextInputEditText cardNumberEditText, expiryEditText, cvvEditText, cardHolderEditText;
    private ProgressBar progressBar;
    /**
     * The button passed to onPay, kept so displayLoadingProgressBar can disable it during a call;
     * it stays null until onPay first runs.
     */
    private MaterialButton payButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accept, container, false);
        cardNumberContainer = rootView.findViewById(R.id.card_number_container);
        cardNumberEditText = rootView.findViewById(R.id.card_number_edit_text);
        expiryContainer = rootView.findViewById(R.id.card_expiry_container);
        expiryEditText = rootView.findViewById(R.id.card_expiry_edit_text);
        cvvContainer = rootView.findViewById(R.id.card_cvv_container);
        cvvEditText = rootView.findViewById(R.id.card_cvv_edit_text);
        cardHolderContainer = rootView.findViewById(R.id.card_holder_container);
        cardHolderEditText = rootView.findViewById(R.id.card_holder_edit_text);
        progressBar = rootView.findViewById(R.id.payment_progress_bar);

        acceptPresenter = AcceptPresenter.getInstance();
        acceptPresenter.setView(this);
        acceptPresenter.start();
        acceptPresenter.onAttachView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with onAttachView in onCreateView, so the presenter stops treating this destroyed
        // view as attached.
        acceptPresenter.onDetachView();
    }

    @Override
    public void onPay(MaterialButton materialButton, String postPaidAmount, Address address, String couponCode, String couponValue) {
        payButton = materialButton;
        // Spaces are stripped, so a number typed in groups such as "4111 1111 1111 1111" reaches
        // the digit check as 16 digits.
        String cardNumber = text(cardNumberEditText).replace(" ", "");
        String expiry = text(expiryEditText);
        String cvv = text(cvvEditText);
        String cardHolder = text(cardHolderEditText);

        // All errors are cleared first and then only the first failing field, in form order, gets
        // one, so a corrected field never keeps a stale error.
        cardNumberContainer.setError(null);
        expiryContainer.setError(null);
        cvvContainer.setError(null);
        cardHolderContainer.setError(null);
        if (!isCardNumberValid(cardNumber)) {
            cardNumberContainer.setError(getString(R.string.invalid_card_number));
        } else if (!isExpiryValid(expiry)) {
            expiryContainer.setError(getString(R.string.invalid_card_expiry));
        } else if (!cvv.matches("\\d{3,4}")) {
            cvvContainer.setError(getString(R.string.invalid_card_cvv));
        } else if (cardHolder.isEmpty()) {
            cardHolderContainer.setError(getString(R.string.empty_card_holder));
        } else {
            Utility.hideKeyboard(getActivity());
            // The holder name is not put in the JSON; it goes to the presenter as its own
            // argument, and the expiry is sent as the MM/YY text that was checked.
            JsonObject paymentData = new JsonObject();
            paymentData.addProperty("cardNumber", cardNumber);
            paymentData.addProperty("expirationDate", expiry);
            paymentData.addProperty("cardCode", cvv);
            acceptPresenter.makePaymentCall(paymentData.toString(), PAYMENT_DATA_DESCRIPTOR, postPaidAmount,
                    cardHolder, address, couponCode, couponValue);
        }
    }

    private String text(TextInputEditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * 13 to 19 digits that pass the Luhn check.
     */
    private boolean isCardNumberValid(String cardNumber) {
        if (!cardNumber.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < cardNumber.length(); i++) {
            // Here i counts positions from the right end, and every second position (odd i) is
            // doubled, with 9 taken off when the double is above 9; for example, 7 becomes 14 - 9
            // = 5.
            int digit = cardNumber.charAt(cardNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        // For 4111111111111111 the doubled positions give 7 x 2 + 8 = 22 and the others give 8, a
        // total of 30, so the number passes.
        return sum % 10 == 0;
    }

    /**
     * MM/YY, this month or later.
     */
    private boolean isExpiryValid(String expiry) {
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d{2}")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(expiry.substring(0, 2));
        // A two-digit year is read as 2000 to 2099.
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        // Calendar.MONTH is zero-based, so the typed month (1 to 12) is greater than it exactly
        // when the card runs to this month or later. In March (MONTH 2) of the current year, 03
        // gives 3 > 2 and passes, while 02 gives 2 > 2 and fails.
        return year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH));
    }

    @Override
    public void onSuccessfulPaymentDone() {
        displayLoadingProgressBar(false);
        Toast.makeText(getActivity(), R.string.payment_successful, Toast.LENGTH_LONG).show();
        openHome();
    }

    @Override
    public void onSuccessfulPaymentPending() {
        displayLoadingProgressBar(false);
        Toast.makeText(getActivity(), R.string.payment_pending, Toast.LENGTH_LONG).show();
        openHome();
    }

    private void openHome() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a HomeActivity already in the task is reused and the
        // screens above it are closed; the next line then finishes the payment activity as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onPaymentFailed() {
        displayLoadingProgressBar(false);
        // This activity is not finished, so going back from the failure screen returns the user to
        // the filled-in card form.
        startActivity(new Intent(getActivity(), PaymentFailActivity.class));
    }

    @Override
    public void showApiErrorMessage(String error) {
        Snackbar snackbar = Snackbar.make(rootView, error, Snackbar.LENGTH_LONG);
        Utility.initializeSnackBar(snackbar, getActivity());
        snackbar.show();
    }

    @Override
    public void displayLoadingProgressBar(boolean flag) {
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (payButton != null) {
            // Disabling the button while the spinner shows keeps a second tap from starting
            // another payment call.
            payButton.setEnabled(!flag);
        }
    }
}
