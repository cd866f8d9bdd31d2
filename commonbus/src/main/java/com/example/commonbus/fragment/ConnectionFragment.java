/*
 * Shows a pull-to-refresh list of contacts for the current user's car, each row with a name and a
 * phone number whose icon places a call. After the view is injected, initView wires the refresh
 * gesture and builds the adapter, then startNetWork posts the car value and fills the list from
 * the JSON reply. The refresh gesture calls startNetWork again, reusing one HttpHelper whose
 * callback replaces the adapter contents and stops the refresh spinner. The row click listener
 * reads the number back from the view tag that convert stores.
 */
package com.example.commonbus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.commonbus.Iml.NetWorkIml;
import com.example.commonbus.R;
import com.example.commonbus.adapter.BaseAdapterHelper;
import com.example.commonbus.adapter.QuickAdapter;
import com.example.commonbus.bean.ConnectionBean;
import com.example.commonbus.tool.GlobalInfo;
import com.example.commonbus.utils.HttpHelper;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.URL;
import com.example.commonbus.view.widget.WaveSwipeRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ConnectionFragment extends Fragment implements NetWorkIml {


    /**
     * Last parsed reply, replaced whole on each success and never merged.
     */
    private List<ConnectionBean> mList;

    @ViewInject(R.id.swipe)
    private WaveSwipeRefreshLayout waveSwipeRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * Created in initView, so startNetWork's callback relies on initView having run before any
     * reply arrives.
     */
    private QuickAdapter mAdapter;

    /**
     * Made lazily on the first startNetWork call and kept, so the callback is registered once and
     * every refresh reuses it.
     */
    private HttpHelper httpHelper;

    public ConnectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must come first, because initView and the callback use the injected swipe
        // layout and list view, which are null until then.
        ViewUtils.inject(ConnectionFragment.this, view);
        initView();
        startNetWork();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try {
                // Replays the wave view's closing animation each time the fragment is shown again;
                // any exception is printed and dropped so that showing the tab cannot fail on it.
                waveSwipeRefreshLayout.mWaveView.startDisappearCircleAnimation();
            } catch (Exception e) {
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
        mAdapter = new QuickAdapter<ConnectionBean>(getActivity(), R.layout.list_connection_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, ConnectionBean bean) {
                // A fixed suffix is appended to the user name.
                helper.setText(R.id.name, bean.getUsername()+"家长");
                helper.setText(R.id.phone, bean.getPhone());
                // The number is stored as the icon's tag so the one shared listener can tell which
                // row was tapped without holding a position.
                helper.setTag(R.id.iv_phone, bean.getPhone());
                helper.setOnClickListener(R.id.iv_phone, listener);
            }
        };
    }

    /**
     * Field initializers run at construction, so this listener exists before initView's adapter
     * refers to it.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                L.e("phone = " + v.getTag());
                L.e("phone = " + v.getTag());
                try{
                    // ACTION_CALL dials at once rather than opening the dialer, and it needs the
                    // CALL_PHONE permission; a refusal or a missing handler lands in the catch and
                    // is only printed. With tag 12345 the URI is tel:12345.
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + v.getTag()));
                    startActivity(intent);
                }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @OnClick(R.id.listView)
    public void click(View v){
        switch (v.getId()){

        }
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
                        Type type = new TypeToken<ArrayList<ConnectionBean>>() {
                        }.getType();
                        // If parsing throws, the catch skips clear and addAll, so the old rows
                        // stay on screen.
                        mList = new Gson().fromJson(msg, type);
                        mAdapter.clear();
                        mAdapter.addAll(mList);
                        // Setting the adapter again on every success only makes the list view
                        // rebind its rows.
                        mListView.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Sits outside the try so the spinner stops whether or not the reply parsed.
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
            // The user's car value is the only request parameter, sent as "cp" in the POST body;
            // if reading it or starting the request throws, the user gets a short toast instead of
            // a request.
            String cp = GlobalInfo.getUserInfo(getActivity()).getCar();
            params.addBodyParameter("cp", cp);
            // Logs a query-string form of the request for reading only; the real call is a POST
            // with the value in the body.
            L.e(URL.get_phone+"?cp="+cp);
            httpHelper.startNetWork(HttpRequest.HttpMethod.POST, URL.get_phone, params, getActivity(), null, false);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "账号异常,请重新登录", Toast.LENGTH_SHORT).show();
        }
    }
}
