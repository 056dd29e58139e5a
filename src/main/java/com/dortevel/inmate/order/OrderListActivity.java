/*
 * Hosts the order list screen: sets the toolbar as the action bar, adds an OrderListFragment to
 * the order container on first creation, and makes the toolbar's navigation button act as back.
 */
package com.dortevel.inmate.order;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;

/**
 * This class displays the list of orders of user in recycle view
 */
public class OrderListActivity extends AppCompatActivity {

    private Toolbar myOrderToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        myOrderToolbar = findViewById(R.id.order_toolbar);
        setSupportActionBar(myOrderToolbar);

        // Skipped on recreation, when the fragment manager already restores the fragment; a second
        // replace would swap out the retained instance and the orders it holds.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.order_container, new OrderListFragment())
                    .commitAllowingStateLoss();
        }

        myOrderToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
