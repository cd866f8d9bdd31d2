/*
 * Every screen that extends this class is added to the shared MyApplication.allActivity list when
 * created and removed when destroyed.
 */
package com.example.commonbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.commonbus.tool.MyApplication;

/**
 * Base of every screen: keeps MyApplication.allActivity up to date and offers a short toast and a
 * plain start of another screen.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only after the superclass has finished creating the screen; onDestroy removes it
        // again before the superclass call.
        MyApplication.allActivity.add(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.allActivity.remove(this);
        super.onDestroy();
    }

    public void Toast(String msg) {
        android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
