/*
 * Shows the stored messages in a pull-to-refresh list that reloads on each resume and whenever a
 * message broadcast arrives while the screen is in the foreground. A long press opens a context
 * menu whose delete entry removes the message from the application's list, the adapter and the
 * database. Back and home finish the screen, opening the start screen first when this is the last
 * tracked activity.
 */
package com.example.commonbus.activity;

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

import com.example.commonbus.R;
import com.example.commonbus.adapter.BaseAdapterHelper;
import com.example.commonbus.adapter.QuickAdapter;
import com.example.commonbus.bean.MessBean;
import com.example.commonbus.tool.MyApplication;
import com.example.commonbus.utils.Dao;
import com.example.commonbus.utils.L;
import com.example.commonbus.utils.TimeUtils;
import com.example.commonbus.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {


    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.not_mess)
    private TextView not_mess;


    private QuickAdapter mAdapter;
    MessageReceiver mMessageReceiver;
    /**
     * Broadcast action that makes the receiver reload the list.
     */
    public static final String message_received = "com.school.bus.message";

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
        // The adapter is attached to the list only in setListView, which runs from onResume.
        mAdapter = new QuickAdapter<MessBean>(this, R.layout.list_mess_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, MessBean item) {
                helper.setText(R.id.content, item.getContent());
            }
        };

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        boolean b;
        switch (item.getItemId()) {
            case 2:
                // The menu position is shifted down by one to index the message list, so position
                // 3 deletes entry 2.
                b = deleteListItem(position - 1);
                if (!b) {
                    Toast("删除失败");
                }
                L.e("删除 " + b + "-" + (position - 1));

                break;
        }
        // The superclass result is returned whether or not the delete succeeded.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 2, 1, "删除信息");

    }


    private void setListView() {
        try {
            // Clearing before adding keeps repeated reloads from duplicating entries.
            mAdapter.clear();
            mAdapter.addAll(MyApplication.getMessageList(getApplicationContext()));

            listView.setAdapter(mAdapter);
            listView.setEmptyView(not_mess);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除点击的条目
     */
    private boolean deleteListItem(int pos) {
        try {
            // An out-of-range index throws here before the adapter or database is touched, so
            // false is returned with nothing changed.
            MessBean m = MyApplication.getMessageList(getApplicationContext()).remove(pos);
            mAdapter.remove(pos);
            Dao.getInstance(getApplicationContext()).delete(m);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only matters for ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(message_received);
        registerReceiver(mMessageReceiver, filter);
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
    protected void onResume() {
        super.onResume();
        // The receiver is created and registered on every resume and unregistered in onPause, so
        // it only reloads while the screen is in the foreground.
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
        // Pulling to refresh only hides the indicator; the data is reloaded through onResume and
        // broadcasts.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added still lets the menu be shown.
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
            // Back runs checkIsLive and then falls through to the superclass handling as well.
            checkIsLive();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the home button and the back key.
     */
    private void checkIsLive() {
        // 活动集合为空或者只有一个活动的时候才跳到启动界面去
        if (MyApplication.allActivity == null || MyApplication.allActivity.size() <= 1) {
            openActivity(StartActivity.class);
        }
        finish();
    }
}
