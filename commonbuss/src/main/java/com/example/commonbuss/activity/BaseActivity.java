/*
 * Base of the screens: every instance is in MyApplication.allActivity from onCreate until
 * onDestroy, so that list holds the live screens, and there are short helpers for a toast and for
 * opening a screen.
 */
package com.example.commonbuss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.commonbuss.tool.MyApplication;

/**
 * Base of every screen: keeps MyApplication.allActivity up to date and offers short helpers.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.allActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the list never holds a screen that has finished
        // destroying.
        MyApplication.allActivity.remove(this);
        super.onDestroy();
    }

    public void Toast(String text) {
        // A short toast in this activity's context.
        android.widget.Toast.makeText(this, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> c) {
        // A plain Intent with no flags, started from this activity's task.
        startActivity(new Intent(this, c));
    }
}
