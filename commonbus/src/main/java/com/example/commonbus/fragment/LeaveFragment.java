package com.example.commonbus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.commonbus.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Two tabs: leave requests at index 0 with tag "leave", and parent contacts at index 1 with tag
 * "pas". Only one is visible at a time. The tags differ from HomeFragment's "car", as both add
 * their children to the activity's fragment manager.
 */
public class LeaveFragment extends Fragment {



    @ViewInject(R.id.btn_start)
    private Button btn_start;
    @ViewInject(R.id.btn_end)
    private Button btn_end;

    private FragmentManager manager;
    private View view;

    private Fragment[] fragments = new Fragment[2];
    private Button[] buttons = new Button[2];

    private String[] fragName = {"leave", "pas"};

    public LeaveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new view is inflated every time, and initView runs again on each creation.
        view = inflater.inflate(R.layout.fragment_leave_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(LeaveFragment.this, view);
        initView();
    }

    //初始化布局
    public void initView(){
        fragments[0] = new LeaveSchoolFragment();
        fragments[1] = new ConnectionFragment();
        buttons[0] = (Button) view.findViewById(R.id.btn_undone);
        buttons[1] = (Button) view.findViewById(R.id.btn_done);
        buttons[0].setTextColor(Color.RED);
        manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        for(int i = 0;i<fragments.length;i++){
            // A child the manager already holds, after a restore or a new view, is attached again
            // so that its view is made in this view, instead of added twice.
            if (manager.findFragmentByTag(fragName[i]) != null) {
                fragments[i] = manager.findFragmentByTag(fragName[i]);
                fragmentTransaction.detach(fragments[i]).attach(fragments[i]);
                continue;
            }
            // Both fragments are added up front and all but the first are hidden, so switching
            // tabs only shows and hides them without recreating them.
            fragmentTransaction.add(R.id.fragment, fragments[i], fragName[i]);
            if(i != 0){
                fragmentTransaction.hide(fragments[i]);
            }
        }
        fragmentTransaction.commit();
    }

    @OnClick({R.id.btn_undone, R.id.btn_done})
    public void clickChange(View view){
        FragmentManager fragmentManager = manager;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int id = 0 ;
        switch (view.getId()){
            case R.id.btn_undone :
                id = 0;
                break;
            case R.id.btn_done :
                id = 1;
                break;
        }
        for(int i = 0;i<fragments.length;i++){
            Fragment fragment = fragments[i];
            if(fragment!=null) {
                if (i != id) {
                    fragmentTransaction.hide(fragments[i]);
                } else {
                    fragmentTransaction.show(fragments[i]);
                }
            }
            // Index i selects both the shown fragment and its button, so the fragments and buttons
            // arrays must stay the same length.
            buttons[i].setTextColor(i == id ? Color.RED : Color.BLACK);
        }
        fragmentTransaction.commit();
    }

}
