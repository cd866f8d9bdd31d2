/*
 * Starts CheckService and shows the first tab on creation. Tab clicks go through select, which
 * keeps one fragment per tab in fragments and swaps which one is visible in a single transaction.
 */
package com.example.commonbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.commonbus.R;
import com.example.commonbus.fragment.HomeFragment;
import com.example.commonbus.fragment.LeaveFragment;
import com.example.commonbus.fragment.MineFragment;
import com.example.commonbus.fragment.VacateFragment;
import com.example.commonbus.receiver.CheckService;
import com.example.commonbus.tool.MyApplication;

/**
 * The main screen: a row of four tabs (car, leave, vacate, mine) over their fragments. Each tab is
 * created when first chosen, in a container of its own, and then only shown or hidden.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TABS, CONTAINERS and fragments share indexes: index i is button TABS[i], container
     * CONTAINERS[i] and fragments[i], in the order home, leave, vacate, mine.
     */
    private static final int[] TABS = {R.id.btn_tab_home, R.id.btn_tab_leave, R.id.btn_tab_vacate, R.id.btn_tab_mine};
    private static final int[] CONTAINERS = {R.id.tab_home, R.id.tab_leave, R.id.tab_vacate, R.id.tab_mine};
    private final Fragment[] fragments = new Fragment[TABS.length];
    /**
     * Stays -1 until the first select, so there is nothing to hide then.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are always built afresh: select adds each tab's fragment itself, so fragments
        // restored by the manager would be added twice.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        startService(new Intent(this, CheckService.class));
        select(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                select(i);
            }
        }
    }

    /**
     * Ignores the tab already shown. Otherwise one transaction hides the current fragment and
     * either adds a new one to the tab's container or shows the existing one, and then only the
     * chosen button stays selected. For example, going from 0 to 2 the first time hides
     * HomeFragment and adds a VacateFragment to R.id.tab_vacate; choosing 2 later only shows it.
     */
    private void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new LeaveFragment()
                    : index == 2 ? new VacateFragment() : new MineFragment();
            transaction.add(CONTAINERS[index], fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
        }
        current = index;
    }

    /** CheckService would bring the app straight back, so back leaves through MyApplication.exit. */
    @Override
    public void onBackPressed() {
        MyApplication.exit(this);
    }
}
