/*
 * Shows the order total and a single, pre-selected card payment option, then hands the payment to
 * the shared AcceptPresenter. onCreate reads the cart value, coupon code, coupon value and address
 * from the launching Intent, wires the listeners and places an AcceptFragment in the payment
 * container. Pressing pay passes the button, amount, address and coupon data to the presenter, but
 * only while the radio button is checked; otherwise a toast asks for a payment type.
 */
package com.dortevel.inmate.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.Address;
import com.dortevel.inmate.payment.paymentType.AcceptFragment;
import com.dortevel.inmate.payment.paymentType.AcceptPresenter;

public class PaymentTypeActivity extends AppCompatActivity {

    private final String TAG = PaymentTypeActivity.class.getSimpleName();
    private Toolbar paymentToolbar;
    private RadioButton acceptPaymentRadioButton;
    private MaterialButton payButton;
    private TextView totalAmountTextView;
    private String totalCartValue,couponCode,couponValue;
    private Address address;
    private AcceptPresenter acceptPresenter;

    /**
     * Keys for the Intent extras; the address is read under the literal key "address" instead.
     */
    private final String CART_VALUE = "cart_value";
    private final String COUPON_CODE = "coupon_code";
    private final String COUPON_VALUE = "coupon_value";

    @Override
    protected void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);
        totalCartValue = getIntent().getStringExtra(CART_VALUE);
        couponCode = getIntent().getStringExtra(COUPON_CODE);
        couponValue = getIntent().getStringExtra(COUPON_VALUE);
        address = getIntent().getParcelableExtra("address");
        paymentToolbar = findViewById(R.id.payment_toolbar);
        acceptPaymentRadioButton = findViewById(R.id.creditCardButton);
        payButton = findViewById(R.id.pay_button);
        totalAmountTextView = findViewById(R.id.total_amount_value);
        // The cart value is shown as received, with a dollar sign in front, so "25.00" becomes
        // "$25.00".
        totalAmountTextView.setText("$" + totalCartValue);

        // Must run after every findViewById above, because the listeners use those fields.
        initClickListeners();

        acceptPaymentRadioButton.setActivated(Boolean.TRUE);

        // Checking the only option here lets the pay button work without a user choice.
        // callOnClick then runs the empty listener set in initClickListeners.
        acceptPaymentRadioButton.setChecked(Boolean.TRUE);
        acceptPaymentRadioButton.callOnClick();

        acceptPresenter = AcceptPresenter.getInstance();
        // On recreation the fragment manager restores the fragment by itself, so adding it only on
        // first creation avoids a second copy. commitAllowingStateLoss does not throw if the state
        // was already saved.
        if (savedInstanceState == null) {
            AcceptFragment acceptFragment = new AcceptFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.payment_container, acceptFragment )
                    .commitAllowingStateLoss();
        }
    }

    private void initClickListeners() {
        paymentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        acceptPaymentRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // acceptPresenter is read when the button is clicked, so assigning it after this method
        // has run still works.
        payButton.setOnClickListener(v -> {
            if (acceptPaymentRadioButton.isChecked()){
                acceptPresenter.onPayNowClicked(payButton,totalCartValue,address,couponCode,couponValue);
            } else {
                Toast.makeText(this,"Please select payment type",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
