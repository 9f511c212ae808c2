/*
 * Lists Bluetooth devices in rows that show each device's name, with its MAC address below in red.
 * The adapter keeps its own copy of the devices, which `setDatas` replaces whenever it is called.
 * `getView` reuses recycled rows through a holder stored in the row's tag.
 */
package com.bd.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bd.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list. `setDatas` clears it and copies the caller's entries in, so
	 * later changes to the caller's list do not show up here.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private Context mContext;

	public ConnectAdapter(Context context) {
		this.mContext = context;
	}

	public int getCount() {
		return devices.size();
	}

	public BluetoothDevice getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated and its holder created only when `convertView` is null. Every call,
	 * new or recycled, then reloads the holder from the tag and rebinds the texts, so a reused row
	 * never shows stale data.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		String name = devices.get(position).getName();
		String mac = devices.get(position).getAddress();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listviewitem_connect, null);
			viewHolder = new ViewhHolder();
			viewHolder.textViewDeviceName = (TextView) convertView.findViewById(R.id.connectitem_textview_device);
			viewHolder.textViewMac = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewhHolder) convertView.getTag();
		viewHolder.textViewDeviceName.setText(name);
		viewHolder.textViewMac.setText(mac);
		viewHolder.textViewMac.setTextColor(mContext.getResources().getColor(R.color.red));
		return convertView;

	}

	/**
	 * This only replaces the data. The caller must call `notifyDataSetChanged` afterwards for the
	 * list to redraw, and passing a null list throws from `addAll`.
	 */
	public void setDatas(List<BluetoothDevice> data) {
		this.devices.clear();
		this.devices.addAll(data);
	}

	private class ViewhHolder {
		TextView textViewDeviceName;
		TextView textViewMac;
	}

	/**
	 * This is a single field shared by all `getView` calls. It is valid only during one call,
	 * because each call first reassigns it from the row's tag.
	 */
	private ViewhHolder viewHolder;

}
