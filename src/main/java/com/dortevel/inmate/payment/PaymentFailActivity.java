/*
 * Shows the payment-failure screen. The toolbar's navigation icon and the try-again button both
 * call onBackPressed, which returns to the previous screen so the user can try again.
 */
package com.dortevel.inmate.payment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;

public class PaymentFailActivity extends AppCompatActivity {
    Toolbar paymentFailToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_fail);
        paymentFailToolbar = findViewById(R.id.payment_fail_toolbar);

        paymentFailToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Trying again only leaves this screen; no payment is repeated here.
        findViewById(R.id.try_again_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
