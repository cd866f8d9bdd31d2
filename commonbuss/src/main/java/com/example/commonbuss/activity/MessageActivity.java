/*
 * Lists stored messages from MyApplication in a pull-to-refresh list and keeps them current while
 * the screen is in front. onResume registers a broadcast receiver and reloads the list, onPause
 * unregisters it, and each matching broadcast reloads the list again. A long press offers
 * deletion, which removes the entry from the shared list, the adapter and the Dao store. Leaving
 * by back or home first opens StartActivity when no other tracked activity remains.
 */
package com.example.commonbuss.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.commonbuss.R;
import com.example.commonbuss.adapter.BaseAdapterHelper;
import com.example.commonbuss.adapter.QuickAdapter;
import com.example.commonbuss.bean.MessBean;
import com.example.commonbuss.tool.MyApplication;
import com.example.commonbuss.utils.Dao;
import com.example.commonbuss.utils.L;
import com.example.commonbuss.utils.TimeUtils;
import com.example.commonbuss.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Action the receiver listens for; senders broadcast it to make an open screen reload its
     * messages.
     */
    public static final String message_received = "com.school.bus.message";
    @ViewInject(R.id.listView)
    private XListView listView;

    @ViewInject(R.id.not_mess)
    private TextView not_mess;

    private QuickAdapter mAdapter;
    MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ViewUtils.inject(this);
        initView();
        registerForContextMenu(listView);
    }

    private void initView() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setRefreshTime(TimeUtils.getTimeNow());
        mAdapter = new QuickAdapter<MessBean>(this, R.layout.list_mess_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MessBean item) {
                helper.setText(R.id.content, item.getContent());
            }
        };
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 2 is the one onContextItemSelected checks for.
        menu.add(0, 2, 1, "删除信息");

    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        switch (item.getItemId()) {
            case 2://删除信息
                // The menu position minus one is used as the index into both the message list and
                // the adapter, so row 1 deletes message 0.
                boolean flag = deleteListItem(position - 1);
                if (!flag)
                    Toast("删除失败");
                L.e("删除 " + flag + "-" + (position - 1));
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Rebuilds the adapter from the full shared list on every call; any exception is only printed.
     */
    private void setListView() {
        try {
            mAdapter.clear();
            mAdapter.addAll(MyApplication.getMessageList(getApplicationContext()));
            listView.setAdapter(mAdapter);
            listView.setEmptyView(not_mess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean deleteListItem(int pos) {
        try {
            // Removes from the shared list, then the adapter, then the Dao store; an invalid index
            // throws before anything changes, but a later failure leaves the earlier removals in
            // place and returns false.
            MessBean messBean = MyApplication.getMessageList(getApplicationContext()).remove(pos);
            mAdapter.remove(pos);
            Dao.getInstance(getApplicationContext()).delete(messBean);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 注册消息广播接收器
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects the delivery order of ordered broadcasts; the filter accepts a
        // single action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(message_received);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause so that each registration is paired;
        // reloading afterwards also picks up messages that arrived while the screen was paused.
        registerMessageReceiver();
        setListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onRefresh() {
        // Refresh loads nothing; it only ends the pull indicator.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (message_received.equals(intent.getAction())) {
                setListView();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu holds nothing.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            checkIsLive();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkIsLive();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkIsLive() {
        // With no tracked activities, or only this one, StartActivity is opened so that finishing
        // does not leave the app without a screen.
        if (MyApplication.allActivity == null || MyApplication.allActivity.size() <= 1) {
            openActivity(StartActivity.class);
        }
        finish();
    }
}
