/*
 * Home page that holds one child page, a CarFragment under the tag "car", plus two tab buttons and
 * a header area that opens the user info screen. The root view is kept across view re-creation and
 * removed from its old parent before it is returned. Child pages are added only on first creation;
 * after a restore the saved page is found again by tag. clickChange then shows the chosen page,
 * hides the rest and colors the buttons.
 */
package com.example.commonbuss.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.commonbuss.R;
import com.example.commonbuss.activity.UserInfoActivity;
import com.example.commonbuss.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 首页
 */
public class HomeFragment extends Fragment{
    /**
     * Kept for the fragment's lifetime, so onCreateView returns the same view instead of inflating
     * a new one.
     */
    private View view;

    /**
     * Has only one slot, so loops over it visit index 0 alone, while fragName and buttons each
     * have two entries.
     */
    private Fragment[] fragments = new Fragment[1];
    private Button[] buttons = new Button[2];
    private String[] fragName = {"car","pas"};

    private FragmentManager manager;


    @ViewInject(R.id.btn_start)
    private Button btn_start;

    @ViewInject(R.id.btn_end)
    private Button btn_end;

    private LinearLayout layout_action;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            LogUtils.ee("HomeFragment is null");
            view = inflater.inflate(R.layout.fragment_map, container, false);
        } else{
            LogUtils.ee("HomeFragment is not null");
            // A kept view may still sit in its former container. A view can have only one parent,
            // so it is removed first; returning it while attached would throw when the framework
            // adds it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent!=null){
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        // Child fragments are added only on first creation. After a restore the FragmentManager
        // brings back the fragments it saved, and adding them again would stack duplicates, so
        // the restored page, the manager and the buttons are only taken again.
        if (savedInstanceState == null) {
            initView();
            LogUtils.ee("HomeFragment savedInstanceState is null");
        } else{
            LogUtils.ee("HomeFragment savedInstanceState is not null");
            manager = getFragmentManager();
            fragments[0] = manager.findFragmentByTag(fragName[0]);
            buttons[0] = (Button) view.findViewById(R.id.btn_undone);
            buttons[1] = (Button) view.findViewById(R.id.btn_done);
        }

    }

    public void initView() {
        fragments[0] = new CarFragment();

        buttons[0] = (Button) view.findViewById(R.id.btn_undone);
        buttons[1] = (Button) view.findViewById(R.id.btn_done);
        // The first tab starts out selected in red.
        buttons[0].setTextColor(Color.RED);

        // This is the manager that holds this fragment itself, so the tag "car" shares a namespace
        // with the other pages added there.
        manager = getFragmentManager();
        FragmentTransaction tx = manager.beginTransaction();

        for (int i = 0; i < fragments.length; i++) {
            tx.add(R.id.fragment, fragments[i], fragName[i]);
            // Only the first page stays visible; any later page would be added hidden.
            if (i != 0) {
                tx.hide(fragments[i]);
            }
        }
        tx.commit();
    }


    /**
     * 切换事件
     */
    @OnClick({R.id.btn_undone, R.id.btn_done,R.id.layout_action})
    public void clickChange(View v) {

        FragmentTransaction tx = manager.beginTransaction();
        // The default of 0 also covers layout_action, so opening the user info screen reselects
        // the first tab as well.
        int tag = 0;
        switch (v.getId()) {
            case R.id.btn_undone:
                tag = 0;
                break;
            case R.id.btn_done:
                tag = 1;
                break;
            case R.id.layout_action:
                startActivity(new Intent(getActivity(),UserInfoActivity.class));
                break;
        }

        // With one slot, only page 0 is shown or hidden and only buttons[0] is recolored. A click
        // on btn_done gives tag 1, so page 0 is hidden and its button turns black.
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            if (fragment != null) {
                if (i != tag) {
                    tx.hide(fragments[i]);
                } else {
                    tx.show(fragments[i]);

                }
            }
            buttons[i].setTextColor(
                    (i != tag) ? Color.BLACK :  Color.RED);
        }
        tx.commit();
    }
}
