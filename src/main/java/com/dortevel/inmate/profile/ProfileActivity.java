/*
 * Sets the toolbar as the action bar, adds the first profile fragment on a fresh start and turns a
 * tap on the toolbar's navigation icon into a back press.
 */
package com.dortevel.inmate.profile;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;

/**
 * Hosts the profile screens: ViewProfileFragment in R.id.container, which the edit screen
 * replaces on the back stack.
 */
public class ProfileActivity extends AppCompatActivity {

    /*view*/
    private Toolbar toolbar;

    /*lifecycle*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding one only on a fresh start keeps the restored screen.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ViewProfileFragment())
                    .commitAllowingStateLoss();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A back press first pops the fragment back stack, such as the edit screen, and
                // finishes the activity only when that stack is empty.
                onBackPressed();
            }
        });
    }
}
