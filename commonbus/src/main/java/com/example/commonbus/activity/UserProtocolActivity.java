/*
 * Only inflates activity_user_protocol; whatever the agreement shows comes from that layout.
 */
package com.example.commonbus.activity;

import android.os.Bundle;

import com.example.commonbus.R;

/**
 * Shows the licence and service agreement linked from the login screen.
 */
public class UserProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
    }
}
