/*
 * Shows the phone numbers tied to the logged-in user's car as a list, and a tap on a row's phone
 * icon places a call. Once the view exists, fields are injected, the refresh layout and adapter
 * are set up, and a POST request is sent with the car value as "cp". Each pull-to-refresh sends
 * the same request again. A single HttpHelper is made lazily; its listener parses the JSON reply
 * into the adapter and stops the refresh animation on both success and failure.
 */
package com.example.commonbuss.fragment;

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

import com.example.commonbuss.Iml.NetWorkIml;
import com.example.commonbuss.R;
import com.example.commonbuss.adapter.BaseAdapterHelper;
import com.example.commonbuss.adapter.QuickAdapter;
import com.example.commonbuss.bean.ConnectionBean;
import com.example.commonbuss.tool.GlobalInfo;
import com.example.commonbuss.utils.HttpHelper;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.URL;
import com.example.commonbuss.view.widget.WaveSwipeRefreshLayout;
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

/**
 * 家长联系电话列表
 */
public class ConnectionFragment extends Fragment implements NetWorkIml{

    @ViewInject(R.id.swipe)
    private WaveSwipeRefreshLayout waveSwipeRefreshLayout;

    @ViewInject(R.id.listView)
    private ListView mListView;
    /**
     * Built in initView before the first request, so the success callback always has an adapter to
     * fill; it is put on the list only when a reply arrives.
     */
    private QuickAdapter mAdapter;

    private List<ConnectionBean> mList;
    /**
     * Created on the first startNetWork call and kept, so later refreshes reuse the same helper
     * and listener.
     */
    private HttpHelper httpHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before initView and startNetWork, which both use the injected views.
        ViewUtils.inject(this, view);
        initView();
        startNetWork();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            try{
                // When the page is shown again, the wave view's circle animation is made to
                // disappear; any exception from the widget is printed and not rethrown.
                waveSwipeRefreshLayout.mWaveView.startDisappearCircleAnimation();
            }catch (Exception e){
                e.printStackTrace();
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
        mAdapter = new QuickAdapter<ConnectionBean>(getActivity(),R.layout.list_connection_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, ConnectionBean item) {
                // Each row shows the name followed by "家长" and the number. The number is also
                // stored as the icon's tag so the one shared listener knows what to dial.
                helper.setText(R.id.name, item.getUsername()+"家长");
                helper.setText(R.id.phone, item.getPhone());
                helper.setTag(R.id.iv_phone, item.getPhone());
                helper.setOnClickListener(R.id.iv_phone,listener);
            }
        };

    }

    /**
     * One listener serves every row and reads the number back from the clicked view's tag; a tag
     * of "555" gives the URI "tel:555".
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            L.e("phone = "+v.getTag());
            L.e("phone = "+v.getTag());
            try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+v.getTag()));
                // ACTION_CALL dials at once. If starting it throws, for example a
                // SecurityException when call permission is missing, the exception is printed and
                // nothing else happens.
                startActivity(intent);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @OnClick(R.id.iv_phone)
    public void click(View v){

        switch (v.getId()){
            case R.id.iv_phone:
                break;

        }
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
                        Type type = new TypeToken<ArrayList<ConnectionBean>>() {
                        }.getType();
                        // Gson turns the JSON array into a list of ConnectionBean. A malformed
                        // reply throws before clear(), so the rows already shown stay in place.
                        mList = new Gson().fromJson(info, type);
                        mAdapter.clear();
                        mAdapter.addAll(mList);
                        // Because the adapter is attached only here, the list stays empty until
                        // the first successful reply.
                        mListView.setAdapter(mAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether parsing worked or not, so the refresh indicator stops after
                    // every successful reply.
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
            // An exception while reading the car value or starting the request shows a toast
            // asking the user to log in again. In that path no refresh callback runs, and the
            // indicator is not stopped.
            String car = GlobalInfo.getUserInfo(getActivity()).getCar();
            requestparams.addBodyParameter("cp", car);
            // Logs the URL with cp as a query string, though the value is sent in the POST body.
            L.e(URL.get_phone + "?cp="+car);
            httpHelper.startNetWork(HttpRequest.HttpMethod.POST,URL.get_phone, requestparams, getActivity(),null,false);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "账号异常,请重新登录", Toast.LENGTH_SHORT).show();
        }

    }

}
