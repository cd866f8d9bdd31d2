/*
 * Leave page with two tabs: the leave list (LeaveSchoolFragment, tag "leave") and the parents'
 * phone list (ConnectionFragment, tag "pas"). On each new view, initView either adds both pages,
 * with the second hidden, or reattaches the ones the fragment manager already holds. clickChange
 * then swaps which page is visible and which button is red.
 */
package com.example.commonbuss.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.commonbuss.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LeaveFragment extends Fragment {

    /**
     * Set on every onCreateView and read by initView to find the tab buttons.
     */
    private View view;

    /**
     * Fresh instances are made on every initView but are swapped for the held ones when the
     * manager already has those tags.
     */
    private Fragment[] fragments = new Fragment[2];
    private Button[] buttons = new Button[2];
    private String[] fragName = {"leave","pas"};

    private FragmentManager manager;


    @ViewInject(R.id.btn_start)
    private Button btn_start;

    @ViewInject(R.id.btn_end)
    private Button btn_end;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_leave_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Adds both pages the first time a view is created; a later view takes them back from the
        // fragment manager.
        initView();
    }

    public void initView() {
        fragments[0] = new LeaveSchoolFragment();
        fragments[1] = new ConnectionFragment();
        buttons[0] = (Button) view.findViewById(R.id.btn_undone);
        buttons[1] = (Button) view.findViewById(R.id.btn_done);
        // The first button is made red on every new view.
        buttons[0].setTextColor(Color.RED);

        manager = getFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();

        for (int i = 0; i < fragments.length; i++) {
            // A page the manager already holds (its tags differ from HomeFragment's, as both share
            // the activity's manager) is attached again, so its view is made in this view.
            if (manager.findFragmentByTag(fragName[i]) != null) {
                fragments[i] = manager.findFragmentByTag(fragName[i]);
                // Detaching and attaching in one transaction tears down the page's old view and
                // builds a new one.
                tx.detach(fragments[i]).attach(fragments[i]);
                continue;
            }
            tx.add(R.id.fragment, fragments[i], fragName[i]);
            if (i != 0) {
                tx.hide(fragments[i]);
            }
        }
        tx.commit();
    }


    /**
     * 切换事件
     */
    @OnClick({R.id.btn_undone, R.id.btn_done})
    public void clickChange(View v) {

        FragmentTransaction tx = manager.beginTransaction();
        // Any click other than btn_done selects the first page.
        int tag = 0;
        switch (v.getId()) {

            case R.id.btn_done:
                tag = 1;
                break;
        }

        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment != null) {
                if (i != tag) {
                    tx.hide(fragments[i]);
                } else {
                    tx.show(fragments[i]);

                }
            }
            // Button i turns red for the chosen page and black otherwise.
            buttons[i].setTextColor(
                    (i != tag) ? Color.BLACK :  Color.RED);
        }
        tx.commit();
    }
}
