/*
 * Lists the rows that MessageHelper.getLastList returns and opens ChatActivity for a tapped row.
 * onCreate prepares MessageHelper for the current BDApp.userNumber, and onCreateView inflates the
 * list and attaches the click listener. Every onResume rebuilds the adapter, so the list reflects
 * the database again after returning from a chat.
 */
package com.bd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.MessageHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 短信模块
 * 显示最新短信列表<br>
 * 进入该界面同时读取数据库<br>
 * 创建时：初始化数据库<br>
 * 默认关联当前登陆用户。
 */

public class MessageFragment extends Fragment {
    private View mView;
    private ListView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //MessageHelper初始化
        MessageHelper.initDatabase(getActivity(), BDApp.userNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message, container, false);
        lv = (ListView) mView.findViewById(R.id.listView1);
        //设置短信列表点击事件
        lv.setOnItemClickListener(itemListener);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page start and end for analytics are paired in onResume and onPause, so they bracket the
        // time the page is visible.
        MobclickAgent.onPageEnd("Message");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Message");
        ShowListView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void ShowListView() {
        try {
            // The number, name, body and date keys of each map fill the row views in the same
            // order. A new adapter is built on every call, and any exception leaves the list with
            // whatever adapter it already had.
            SimpleAdapter sAdapter = new SimpleAdapter(
                    getActivity(), getData(),
                    R.layout.item_message,
                    new String[]{"number", "name", "body", "date"},
                    new int[]{R.id.tv_number, R.id.tv_name,
                            R.id.tv_body, R.id.tv_date});
            lv.setAdapter(sAdapter);
        } catch (Exception e) {

        }
    }

    //获取数据
    private List<Map<String, Object>> getData() {
        return MessageHelper.getLastList();
    }

    //短信列表点击事件
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Number and name are read back from the tapped row's text views, not from the data
            // list, so they are exactly the strings SimpleAdapter displayed.
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            String number = tv_number.getText().toString();
            String name = tv_name.getText().toString();
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("number", number);
            getActivity().startActivity(intent);
        }
    };
}
