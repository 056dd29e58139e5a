/*
 * Hosts the change-email flow: it shows a layout with a toolbar and uses it as the action bar. On
 * first creation it puts a ChangeEmailFragment into the container, and the toolbar's navigation
 * icon acts like the back button.
 */
package com.dortevel.inmate.profile.changeEmail;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dortevel.inmate.R;

public class ChangeEmailActivity extends AppCompatActivity {

    /*view*/
    private Toolbar toolbar;

    /*lifecycle*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        toolbar = findViewById(R.id.change_email_toolbar);
        setSupportActionBar(toolbar);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment and adding another would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.change_email_container, new ChangeEmailFragment())
                    .commitAllowingStateLoss();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
