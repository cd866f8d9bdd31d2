/*
 * Shows a pull-to-refresh list of leave requests for the current user's car, each with a name, a
 * reason, a time range and an optional stop. onViewCreated injects views, builds the adapter in
 * initView, sends the first request and registers on the application event bus; onDestroyView
 * unregisters. A reload starts from the refresh gesture or from any String event on the bus that
 * contains "isLeave". Each reload posts the car value through one reused HttpHelper, whose
 * callback parses the JSON list, refills the adapter and stops the spinner.
 */
package com.example.commonbus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.commonbus.Iml.NetWorkIml;
import com.example.commonbus.R;
import com.example.commonbus.adapter.BaseAdapterHelper;
import com.example.commonbus.adapter.QuickAdapter;
import com.example.commonbus.bean.LeaveBean;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.TimeUtils;
import com.example.commonbus.utils.URL;
import com.example.commonbus.view.widget.WaveSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * A simple {@link Fragment} subclass.
 */
public class LeaveSchoolFragment extends Fragment implements NetWorkIml {


    /**
     * Last parsed reply; each success replaces it whole.
     */
    private List<LeaveBean> mList;

    @ViewInject(R.id.swipe)
    private WaveSwipeRefreshLayout waveSwipeRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * Built in initView, and the network callback uses it, so initView must run before
     * startNetWork.
     */
    private QuickAdapter mAdapter;

    /**
     * The list view shows this in place of rows when the adapter is empty, once the first
     * successful reply has set it as the empty view.
     */
    @ViewInject(R.id.not_mess)
    private TextView not_mess;

    /**
     * Made on the first startNetWork call and kept, so the callback is attached once and all
     * reloads share it.
     */
    private HttpHelper httpHelper;


    public LeaveSchoolFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(LeaveSchoolFragment.this, view);
        initView();
        startNetWork();
        // Registered last, after the first request is sent, so a bus event can only start a reload
        // once the adapter and views exist.
        MyApplication.getBus().register(this);
    }

    @Override
    public void onDestroyView() {
        // Registered in onViewCreated, so unregistered here: a new view registers again.
        MyApplication.getBus().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void curNetStatus(String type) {
        // Events are plain strings, and a null or unrelated one is ignored. For example
        // "isLeave:changed" reloads, but "refresh" does not.
        if(type != null && type.contains("isLeave")){
            startNetWork();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            try{
                // When the tab is shown again, the wave view's closing animation is replayed; any
                // exception is printed and ignored.
                waveSwipeRefreshLayout.mWaveView.startDisappearCircleAnimation();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void initView(){
        waveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        waveSwipeRefreshLayout.setWaveColor(getResources().getColor(R.color.actionbar_color));
        waveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startNetWork();
            }
        });
        mAdapter = new QuickAdapter<LeaveBean>(getActivity(), R.layout.list_leave_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, LeaveBean bean) {
                // The setters chain, each returning the helper. The time reads as two values
                // joined by " - ", each converted by TimeUtils.longToString from the bean's begin
                // and end times.
                helper.setText(R.id.name, bean.getUsername())
                        .setText(R.id.reason, bean.getReason())
                        .setText(R.id.time, TimeUtils.longToString(bean.getBegintime())+" - "+TimeUtils.longToString(bean.getEndtime()));
                // The stop row appears only when the bean has a non-null stop.
                if (bean.getStop() != null) {
                    helper.setVisible(R.id.layout_stop, true).setText(R.id.get_on, bean.getStop());
                } else {
                    // recycled rows may still show a previous item's stop
                    helper.setVisible(R.id.layout_stop, false);
                }
            }
        };
    }

    /**
     * 网络执行方法
     **/
    @Override
    public void startNetWork() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
            httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String msg) {
                    L.e(msg);
                    try {
                        Type type = new TypeToken<ArrayList<LeaveBean>>() {
                        }.getType();
                        // A parse error jumps to the catch before clear, so the previous rows
                        // stay. A reply that parses to an empty list clears the rows and brings up
                        // not_mess.
                        mList = new Gson().fromJson(msg, type);
                        mAdapter.clear();
                        mAdapter.addAll(mList);
                        mListView.setAdapter(mAdapter);
                        mListView.setEmptyView(not_mess);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Sits outside the try so the spinner stops even when parsing fails; onFailure
                    // does only this and leaves the old rows in place.
                    waveSwipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    waveSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        RequestParams params = new RequestParams();
        try {
            // The car value is posted as "cp". Any exception while reading it or starting the
            // request is caught and only a short toast is shown, with no request sent.
            String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
            params.addBodyParameter("cp", cp);
            // Logs a query-string form for reading only; the request itself is a POST with "cp" in
            // the body.
            L.e(URL.get_leave+"?cp="+cp);
            httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.get_leave, params, getActivity(), null, false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "账号异常,请重新登录", Toast.LENGTH_SHORT).show();
        }
    }
}
