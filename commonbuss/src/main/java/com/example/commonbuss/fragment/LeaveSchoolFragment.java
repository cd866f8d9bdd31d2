/*
 * Shows the leave requests for the logged-in user's car, each with a name, reason, time span and
 * optional stop. Once the view exists, fields are injected, the refresh layout and adapter are set
 * up, a POST request is sent with the car value as "cp", and the fragment registers on the app's
 * event bus. The first view, a pull-to-refresh or a bus String containing "isLeave" each send the
 * same request. The success callback fills the adapter from JSON and sets the empty-state text;
 * both success and failure stop the refresh animation.
 */
package com.example.commonbuss.fragment;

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

import com.example.commonbuss.Iml.NetWorkIml;
import com.example.commonbuss.R;
import com.example.commonbuss.adapter.BaseAdapterHelper;
import com.example.commonbuss.adapter.QuickAdapter;
import com.example.commonbuss.bean.LeaveBean;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.TimeUtils;
import com.example.commonbuss.utils.URL;
import com.example.commonbuss.view.widget.WaveSwipeRefreshLayout;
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
 * 请假列表
 */
public class LeaveSchoolFragment extends Fragment implements NetWorkIml {

    @ViewInject(R.id.swipe)
    private WaveSwipeRefreshLayout waveSwipeRefreshLayout;

    /**
     * Once a reply has set it as the list's empty view, it is shown in place of rows whenever the
     * adapter is empty.
     */
    @ViewInject(R.id.not_mess)
    private TextView not_mess;

    @ViewInject(R.id.listView)
    private ListView mListView;
    private QuickAdapter mAdapter;

    /**
     * Replaced by each successful reply.
     */
    private List<LeaveBean> mList;

    /**
     * Created on the first startNetWork call and reused by every reload, so the listener is set
     * only once.
     */
    private HttpHelper httpHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
        initView();
        startNetWork();
        // Registered per view and unregistered in onDestroyView, so bus events arrive only while
        // the view and its injected fields exist.
        MyApplication.getBus().register(this);
    }

    @Override
    public void onDestroyView() {
        MyApplication.getBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Otto calls this for each String posted on the bus. Only strings containing "isLeave" start a
     * reload: "isLeave_update" reloads, "net_ok" does not.
     */
    @Subscribe
    public void curNetStatus(String type) {
        if (type!=null && type.contains("isLeave")){
            startNetWork();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try{
                // When the page is shown again, the wave view's circle animation is made to
                // disappear; a widget exception is printed and ignored.
                waveSwipeRefreshLayout.mWaveView.startDisappearCircleAnimation();
            }catch (Exception e){
                e.printStackTrace();;
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void initView() {
        waveSwipeRefreshLayout.setColorSchemeColors(Color.WHITE);
        waveSwipeRefreshLayout.setWaveColor(getResources().getColor(R.color.actionbar_color));
        waveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startNetWork();
            }
        });
        mAdapter = new QuickAdapter<LeaveBean>(getActivity(),R.layout.list_leave_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, LeaveBean item) {
                    // Begin and end times are each formatted by TimeUtils.longToString and joined
                    // as "begin - end".
                    helper.setText(R.id.name, item.getUsername())
                            .setText(R.id.reason, item.getReason())
                            .setText(R.id.time, TimeUtils.longToString(item.getBegintime())+" - "+TimeUtils.longToString(item.getEndtime()));
                    // The stop row shows only for items that have a stop; a reused row hides it.
                    if (item.getStop() !=null){
                        helper.setVisible(R.id.layout_stop,true)
                                .setText(R.id.get_on,item.getStop());
                    } else {
                        helper.setVisible(R.id.layout_stop,false);
                    }
            }
        };

    }


    @Override
    public void startNetWork() {
        if (httpHelper == null) {
            httpHelper = new HttpHelper();
            httpHelper.setOnCallBackListener(new HttpHelper.CallBackListener() {
                @Override
                public void onSuccess(String info) {
                    L.e(info);
                    try {
                        Type type = new TypeToken<ArrayList<LeaveBean>>() {
                        }.getType();
                        // Gson parses the reply into ArrayList<LeaveBean>. A malformed reply
                        // throws before clear(), so the old rows stay.
                        mList = new Gson().fromJson(info, type);
                        mAdapter.clear();
                        mAdapter.addAll(mList);
                        mListView.setAdapter(mAdapter);
                        // With the empty view set, a reply of [] shows not_mess instead of a blank
                        // list.
                        mListView.setEmptyView(not_mess);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after any successful reply, whether or not parsing worked, so the
                    // indicator always stops.
                    waveSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    waveSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        RequestParams requestparams = new RequestParams();

        try {
            // A failure while reading the car value or starting the request shows the re-login
            // toast. No request goes out then, and the refresh indicator is left running.
            String car = GlobalInfo.getUserInfo(getActivity()).getCar();
            requestparams.addBodyParameter("cp", car);
            // Logs the URL with cp as a query string, though the value goes in the POST body.
            L.e(URL.get_leave + "?cp="+car);
            httpHelper.startNetWork(HttpRequest.HttpMethod.POST,URL.get_leave, requestparams, getActivity(),null,false);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "账号异常,请重新登录", Toast.LENGTH_SHORT).show();
        }
    }

}
