/*
 * The main screen: the tab row's children select among four fragments in the same order. showTab
 * keeps only the chosen fragment's view in main_content, hiding the previous fragment and adding
 * or re-showing the new one in a transaction that runs at once. Creating the screen starts
 * CheckService and opens tab 0. Back calls MyApplication.exit instead of just finishing.
 */
package com.example.commonbuss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.commonbuss.R;
import com.example.commonbuss.fragment.HomeFragment;
import com.example.commonbuss.fragment.LeaveFragment;
import com.example.commonbuss.fragment.MineFragment;
import com.example.commonbuss.fragment.VacateFragment;
import com.example.commonbuss.receiver.CheckService;
import com.example.commonbuss.tool.MyApplication;

/**
 * The main screen: a tab row over the home (car), leave, vacation and mine pages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order must match the tab row's children, since onClick maps a click to a fragment by
     * child index.
     */
    private Fragment[] tabs = {new HomeFragment(), new LeaveFragment(), new VacateFragment(), new MineFragment()};
    private ViewGroup content;
    private ViewGroup tabRow;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is not skipped and nothing is hidden.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew each time: restored ones would add their pages a second time.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        content = (ViewGroup) findViewById(R.id.main_content);
        tabRow = (ViewGroup) findViewById(R.id.tabs);
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setOnClickListener(this);
        }
        // Started on every creation of this screen.
        startService(new Intent(this, CheckService.class));
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        // Only tab row children get this listener, so the index is always that of a tab.
        showTab(tabRow.indexOfChild(v));
    }

    /**
     * HomeFragment and LeaveFragment add their pages into R.id.fragment, which the fragment
     * manager looks up in the whole window; so only the shown tab's view stays in the window.
     */
    private void showTab(int index) {
        // Clicking the current tab again does nothing.
        if (index == current) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();
        if (current >= 0) {
            tx.hide(tabs[current]);
        }
        // The previous page's view is taken out of the window.
        content.removeAllViews();
        if (tabs[index].isAdded()) {
            // An added fragment keeps its view, but removeAllViews detached it, so it is put back
            // by hand before being shown.
            content.addView(tabs[index].getView());
            tx.show(tabs[index]);
        } else {
            // First time: the transaction creates the fragment's view inside main_content.
            tx.add(R.id.main_content, tabs[index]);
        }
        tx.commit();
        // Runs the transaction now, so the new page's view exists when showTab returns.
        manager.executePendingTransactions();
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            // Only the chosen tab is selected.
            tabRow.getChildAt(i).setSelected(i == index);
        }
        current = index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving through exit stops CheckService, which would otherwise bring the app back.
            MyApplication.exit(this);
            // Returning true consumes back, so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
