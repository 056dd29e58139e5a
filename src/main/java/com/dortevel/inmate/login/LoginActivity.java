/*
 * Hosts the login screen. It inflates the login layout and places a LoginFragment in its container
 * only on a fresh start, because after recreation the fragment manager restores the existing
 * fragment.
 */
package com.dortevel.inmate.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevel.inmate.R;

/**
 * Login Activity.
 */
public class LoginActivity extends AppCompatActivity {

    private boolean appCanClose =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.loginContainer, new LoginFragment())
                    .commitAllowingStateLoss();
        }
    }

 }
