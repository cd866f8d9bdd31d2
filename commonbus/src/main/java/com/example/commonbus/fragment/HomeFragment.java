/*
 * Hosts a tab bar above a container that holds a car child fragment, and switches the visible
 * child when a tab button is pressed. The inflated view is cached in a field and reused across
 * onCreateView calls. On a fresh start initView creates the child, adds it under tag "car" and
 * marks the first button red. After a restore, onViewCreated only looks the child and the buttons
 * up again. clickChange needs manager, fragments and buttons to have been filled by one of those
 * two paths.
 */
package com.example.commonbus.fragment;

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

import com.example.commonbus.R;
import com.example.commonbus.activity.UserInfoActivity;
import com.example.commonbus.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class HomeFragment extends Fragment {



    private LinearLayout layout_action;

    @ViewInject(R.id.btn_start)
    private Button btn_start;
    @ViewInject(R.id.btn_end)
    private Button btn_end;

    private FragmentManager manager;
    /**
     * Cached root view, kept for the fragment's lifetime so that later onCreateView calls return
     * the same tree.
     */
    private View view;

    /**
     * Indexes line up with fragName and buttons: entry i is tagged fragName[i] and selected by
     * buttons[i].
     */
    private Fragment[] fragments = new Fragment[1];
    private Button[] buttons = new Button[2];

    private String[] fragName = {"car", "pas"};

    public HomeFragment() {
    }

    // 为了使布局显示提速，不用每次on Create都要重新加载新的view。
    // 在onCreateView 中如果(view=null )view=inflater.inflate()
    // 否则(((ViewGroup) view.getParent()) != null) 则((ViewGroup)
    // view.getParent()).removeView(view); return view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null){
            LogUtils.ee("HomeFragment is null");
            view = inflater.inflate(R.layout.fragment_map, container, false);
        }else{
            LogUtils.ee("HomeFragment is not null");
            ViewGroup parent = (ViewGroup) view.getParent();
            // A view can have only one parent, so returning it while still attached to the old
            // container would make the new container's addView throw.
            if (parent != null)
                parent.removeView(view);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(HomeFragment.this, view);
        // Child fragments are added only on a fresh start. After a state restore the fragment
        // manager brings them back itself, so adding them again would create duplicates; the
        // fields initView sets are taken from the restored ones instead.
        if(savedInstanceState==null) {
            initView();
            LogUtils.ee("HomeFragment savedInstanceState is null");
        }else {
            LogUtils.ee("HomeFragment savedInstanceState is not null");
            manager = getFragmentManager();
            fragments[0] = manager.findFragmentByTag(fragName[0]);
            buttons[0] = (Button) view.findViewById(R.id.btn_undone);
            buttons[1] = (Button) view.findViewById(R.id.btn_done);
        }
    }

    //初始化布局
    public void initView(){
        fragments[0] = new CarFragment();
        buttons[0] = (Button) view.findViewById(R.id.btn_undone);
        buttons[1] = (Button) view.findViewById(R.id.btn_done);
        buttons[0].setTextColor(Color.RED);
        // getFragmentManager returns the manager this fragment belongs to, so the child is added
        // beside this fragment, not nested inside it; its tag keeps it findable on restore.
        manager = getFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        for(int i = 0;i<fragments.length;i++){
            fragmentTransaction.add(R.id.fragment, fragments[i], fragName[i]);
            // Only index 0 stays visible at start, matching the red first button.
            if(i != 0){
                fragmentTransaction.hide(fragments[i]);
            }
        }
        fragmentTransaction.commit();
    }

    @OnClick({R.id.btn_undone, R.id.btn_done, R.id.layout_action})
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
            // Opening the user info screen leaves id at 0, so the pass below also shows the first
            // child and highlights its button.
            case R.id.layout_action:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
        }
        for(int i = 0;i<fragments.length;i++){
            Fragment fragment = fragments[i];
            // Null entries are skipped for show and hide, but their buttons are still recolored.
            if(fragment!=null) {
                if (i != id) {
                    fragmentTransaction.hide(fragments[i]);
                } else {
                    fragmentTransaction.show(fragments[i]);
                }
            }
            buttons[i].setTextColor(i == id ? Color.RED : Color.BLACK);
        }
        fragmentTransaction.commit();
    }

}
