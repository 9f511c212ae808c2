package com.bd.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

/**
 * 终端测试界面的命令下拉框：记下选中的命令，由ExecuteClickListener执行
 */
public class CommandSelectListener implements OnItemSelectedListener {
	/**
	 * Static like ZdTestActivity's test data; the spinner selects its first command whenever the
	 * screen is created, so this starts over with each screen.
	 */
	public static String command = "";
	private ZdTestActivity activity;

	public CommandSelectListener(ZdTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		command = (String) parent.getItemAtPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
