/*
 * A static screen: onCreate only inflates the layout, so the agreement text comes entirely from
 * that layout resource.
 */
package com.example.commonbuss.activity;

import android.os.Bundle;

import com.example.commonbuss.R;

/**
 * Shows the licence and service agreement text.
 */
public class UserProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
    }
}
