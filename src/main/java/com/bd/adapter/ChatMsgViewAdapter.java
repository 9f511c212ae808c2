/*
 * Renders a chat history as a list, with each row's layout picked from two facts about its
 * message: whether it came in (left-side layouts) or went out (right-side layouts), and its
 * numeric `type`. `getView` fills the row's text fields from a `ChatMsgEntity` and attaches a
 * click handler to the message body. That handler opens a dialog offering copy, delete and/or
 * opening the stored coordinates in a map app, depending on `type`. Copying goes through
 * `CommonMethod`, deleting through `MessageHelper` keyed by the row's time text, and user feedback
 * through `DisplayHelper`.
 */
package com.bd.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bd.R;
import com.bd.dao.MessageHelper;
import com.bd.entity.ChatMsgEntity;
import com.bd.util.CommonMethod;
import com.braleria.DisplayHelper;

import java.util.List;
import java.util.Locale;

/**
 * The caller owns the backing list; this adapter only reads it and never adds or removes entries
 * itself.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * These are the two values returned by `getItemViewType`; they must stay within 0 to
	 * `getViewTypeCount() - 1`.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Messages indexed by list position; `getCount`, `getItem` and `getView` all read from it
	 * directly.
	 */
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	/**
	 * This context builds the dialogs, receives copied text and starts the map activity, so it has
	 * to be able to show dialogs.
	 */
	private Context Mycontext;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		Mycontext = context;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * An incoming message (`isComMeg` true) maps to 0 and any other message to 1.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);

		if (entity.isComMeg) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	/**
	 * Two, matching the incoming and outgoing split in `getItemViewType`; the finer `type` split
	 * is not reported to the list.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Because the passed-in `convertView` is always overwritten, recycling is unused and every
	 * call builds a new row and a new `ViewHolder`.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		ViewHolder viewHolder = new ViewHolder();
		boolean isComMsg = entity.isComMeg;

		// A fresh row is inflated every time, since the layout depends on the message type
		if (isComMsg) {

			// Types 0–3 each have a dedicated layout on both sides. Any other value, for example
			// 7, falls through to the plain `item_chat_msg_left` or `item_chat_msg_right` layout.
			if (entity.type == 0) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_left_msg, null);
			} else if (entity.type == 1) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_left_loc, null);
			} else if (entity.type == 2) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_left_safe, null);
			} else if (entity.type == 3) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_left_sos, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_chat_msg_left,
						null);
			}

		} else {
			if (entity.type == 0) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_right_msg, null);
			} else if (entity.type == 1) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_right_loc, null);
			} else if (entity.type == 2) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_right_safe, null);
			} else if (entity.type == 3) {
				convertView = mInflater
						.inflate(R.layout.item_chat_msg_right_sos, null);
			} else {
				convertView = mInflater.inflate(R.layout.item_chat_msg_right,
						null);
			}

		}
		// 控件定义
		viewHolder.tvSendTime = (TextView) convertView
				.findViewById(R.id.tv_chat_msg_sendtime);
		// 发送状态
		viewHolder.tvSendStatus = (TextView) convertView
				.findViewById(R.id.tv_chat_msg_sendstatus);
		// 发送内容
		viewHolder.tvContent = (TextView) convertView
				.findViewById(R.id.tv_chat_msg_chatcontent);
		// 经度
		viewHolder.tvLocLng = (TextView) convertView
				.findViewById(R.id.tv_loc_lng);

		viewHolder.tvLocLat = (TextView) convertView
				.findViewById(R.id.tv_loc_lat);

		// This field holds the message's `time` value as text. The click handlers read it back and
		// use it as the key when deleting a record.
		viewHolder.time = (TextView) convertView.findViewById(R.id.textView1);

		// Type 0 sets only the time, status, content and time fields. The longitude and latitude
		// views found above are never touched on this path.
		if (entity.type == 0) { // 首先聊天信息
			// 设置时间
			viewHolder.tvSendTime.setText(entity.date);
			// 设置载体状态
			viewHolder.tvSendStatus.setText(entity.status);
			// 聊天内容
			viewHolder.tvContent.setText(entity.text);

			// Concatenating with the empty string turns `entity.time` into its text form whatever
			// its type.
			viewHolder.time.setText(entity.time + "");

			// The listener reads the texts at click time through the captured `viewHolder`, so it
			// always sees what this row currently shows.
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e("a", viewHolder.tvContent.getText().toString());
					final String content = viewHolder.tvContent.getText()
							.toString();
					// This value is passed to `delRecordByDate`, so deletion matches on the
					// displayed time text, not on the list position.
					final String tString = viewHolder.time.getText().toString();
					// 弹出选择窗
					AlertDialog.Builder builder = new AlertDialog.Builder(Mycontext);
					builder.setTitle("请选择")
							.setItems(new String[] { "复制", "删除" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// The value of `which` is the index into the items
											// array, so 0 means copy and 1 means delete. Deleting
											// changes only stored records; `coll` and the visible
											// list are left as they are.
											switch (which) {
											case 0:// 复制
												CommonMethod.copy(content,
														Mycontext);
												DisplayHelper
														.Show(Mycontext, "已复制到剪切板。");
												break;
											case 1:// 删除 MessageHelper
												MessageHelper
														.delRecordByDate(tString);
												DisplayHelper.Show(Mycontext, "已删除。");
												break;

											default:
												break;
											}
											// The dialog is closed after each choice, including an
											// index with no matching case.
											dialog.cancel();
										}
									});
					Dialog dialog = builder.create();
					dialog.show();
				}
			});

		} else if (entity.type == 1) { // 经纬度

			// 设置时间
			viewHolder.tvSendTime.setText(entity.date);
			// 设置载体状态
			viewHolder.tvSendStatus.setText(entity.status);
			// 聊天内容
			viewHolder.tvContent.setText(entity.text);

			// 设置经度
			viewHolder.tvLocLng.setText("E:" + entity.lng);
			// 设置纬度
			viewHolder.tvLocLat.setText("N:" + entity.lat);
			viewHolder.time.setText(entity.time + "");

			// Location messages (type 1) offer only one action, opening a map. Copy and delete are
			// not available for them.
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e("a", viewHolder.tvContent.getText().toString());
					String content = viewHolder.tvContent.getText().toString();
					String tString = viewHolder.time.getText().toString();

					// These texts carry the "E:" and "N:" prefixes added just above. The parsing
					// below depends on that exact two-character prefix.
					final String lng = viewHolder.tvLocLng.getText().toString();
					final String lat = viewHolder.tvLocLat.getText().toString();

					// 弹出选择窗
					AlertDialog.Builder builder = new AlertDialog.Builder(Mycontext);

					builder.setTitle("查看位置")
							.setItems(new String[] { "打开地图" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:// 打开地图
												try {
													// Only the longitude text is checked for emptiness;
													// the latitude text is assumed to follow the same
													// format.
													if (lng != null && !lng.equals("")) {
														// `substring(2)` removes the "E:" or "N:" prefix.
														// For example, "E:116.4" becomes "116.4", and
														// "E:null" (a null `lng`) becomes "null", which
														// `parseDouble` rejects.
														String lngg = lng.substring(2,
																lng.length());
														String latt = lat.substring(2,
																lat.length());
														// 打开第三方地图
														double[] coords = {
																Double.parseDouble(latt),
																Double.parseDouble(lngg) };
														// A geo URI puts latitude before longitude, so
														// `coords` holds lat then lng. `Locale.US` keeps the
														// decimal point a dot, and `%f` gives six decimals:
														// lat 39.9 with lng 116.4 yields
														// `geo:39.900000,116.400000?q=位置`.
														String geoUri = String
																.format(Locale.US, "geo:%f,%f?q=位置",
																		coords[0],
																		coords[1]);
														Intent localIntent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(geoUri));
														Mycontext
																.startActivity(localIntent);
													}
												} catch (Exception e) {
													// This catch covers both a coordinate that fails to
													// parse and a failed `startActivity`, for example
													// when no app handles the geo URI. Either way the
													// user sees the same "no map app" message.
													DisplayHelper.Show(Mycontext,
															"无可用地图应用");
												}

												break;

											default:
												break;
											}
											dialog.cancel();
										}
									});
					Dialog dialog = builder.create();
					dialog.show();
				}
			});
		} else if (entity.type == 2) { // 安全区域

			// 设置时间
			viewHolder.tvSendTime.setText(entity.date);
			// 设置载体状态
			viewHolder.tvSendStatus.setText(entity.status);
			// 聊天内容
			viewHolder.tvContent.setText(entity.text);

			// 设置经度
			viewHolder.tvLocLng.setText("E:" + entity.lng);
			// 设置纬度
			viewHolder.tvLocLat.setText("N:" + entity.lat);
			viewHolder.time.setText(entity.time + "");

			// Safe-area messages (type 2) combine the type 0 actions with the type 1 map action,
			// using indices 0, 1 and 2.
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e("a", viewHolder.tvContent.getText().toString());
					final String content = viewHolder.tvContent.getText()
							.toString();
					final String tString = viewHolder.time.getText().toString();
					final String lng = viewHolder.tvLocLng.getText().toString();
					final String lat = viewHolder.tvLocLat.getText().toString();

					// 弹出选择窗
					AlertDialog.Builder builder = new AlertDialog.Builder(Mycontext);
					builder.setTitle("请选择")
							.setItems(new String[] { "复制", "删除", "查看位置" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:// 复制
												CommonMethod.copy(content,
														Mycontext);
												DisplayHelper
														.Show(Mycontext, "已复制到剪切板。");
												break;
											case 1:// 删除 MessageHelper
												MessageHelper
														.delRecordByDate(tString);
												DisplayHelper.Show(Mycontext, "已删除。");
												break;
											// This branch uses the same prefix stripping and geo
											// URI construction as the type 1 handler; if the label
											// format changes, every copy must be updated.
											case 2:// 查看位置
												try {
													if (lng != null && !lng.equals("")) {
														String lngg = lng.substring(2,
																lng.length());
														String latt = lat.substring(2,
																lat.length());
														// 打开第三方地图
														double[] coords = {
																Double.parseDouble(latt),
																Double.parseDouble(lngg) };
														String geoUri = String
																.format(Locale.US, "geo:%f,%f?q=位置",
																		coords[0],
																		coords[1]);
														Intent localIntent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(geoUri));
														Mycontext
																.startActivity(localIntent);
													}
												} catch (Exception e) {
													DisplayHelper.Show(Mycontext,
															"无可用地图应用");
												}

												break;

											default:
												break;
											}
											dialog.cancel();
										}
									});
					Dialog dialog = builder.create();
					dialog.show();
				}
			});
		} else if (entity.type == 3) {

			// 设置时间
			viewHolder.tvSendTime.setText(entity.date);
			// 设置载体状态
			viewHolder.tvSendStatus.setText(entity.status);
			// 聊天内容
			viewHolder.tvContent.setText(entity.text);

			// 设置经度
			viewHolder.tvLocLng.setText("E:" + entity.lng);
			// 设置纬度
			viewHolder.tvLocLat.setText("N:" + entity.lat);
			viewHolder.time.setText(entity.time + "");

			// SOS messages (type 3) offer the same three-item menu as type 2.
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e("a", viewHolder.tvContent.getText().toString());
					final String content = viewHolder.tvContent.getText()
							.toString();
					final String tString = viewHolder.time.getText().toString();
					final String lng = viewHolder.tvLocLng.getText().toString();
					final String lat = viewHolder.tvLocLat.getText().toString();

					// 弹出选择窗
					AlertDialog.Builder builder = new AlertDialog.Builder(Mycontext);
					builder.setTitle("请选择")
							.setItems(new String[] { "复制", "删除", "查看位置" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:// 复制
												CommonMethod.copy(content,
														Mycontext);
												DisplayHelper
														.Show(Mycontext, "已复制到剪切板。");
												break;
											case 1:// 删除 MessageHelper
												MessageHelper
														.delRecordByDate(tString);
												DisplayHelper.Show(Mycontext, "已删除。");
												break;
											case 2:// 查看位置
												try {
													if (lng != null && !lng.equals("")) {
														String lngg = lng.substring(2,
																lng.length());
														String latt = lat.substring(2,
																lat.length());
														// 打开第三方地图
														double[] coords = {
																Double.parseDouble(latt),
																Double.parseDouble(lngg) };
														String geoUri = String
																.format(Locale.US, "geo:%f,%f?q=位置",
																		coords[0],
																		coords[1]);
														Intent localIntent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(geoUri));
														Mycontext
																.startActivity(localIntent);
													}
												} catch (Exception e) {
													DisplayHelper.Show(Mycontext,
															"无可用地图应用");
												}

												break;

											default:
												break;
											}
											dialog.cancel();
										}
									});
					Dialog dialog = builder.create();
					dialog.show();
				}
			});

		} else {
			// 设置时间
			viewHolder.tvSendTime.setText(entity.date);
			// 设置载体状态
			viewHolder.tvSendStatus.setText(entity.status);
			// 聊天内容
			viewHolder.tvContent.setText(entity.text);

			// 设置经度
			viewHolder.tvLocLng.setText("E:" + entity.lng);
			// 设置纬度
			viewHolder.tvLocLat.setText("N:" + entity.lat);
			viewHolder.time.setText(entity.time + "");

			// Any type outside 0–3 still writes the coordinate labels and offers the three-item
			// menu. This relies on the fallback layouts containing `tv_loc_lng` and `tv_loc_lat`.
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e("a", viewHolder.tvContent.getText().toString());
					final String content = viewHolder.tvContent.getText()
							.toString();
					final String tString = viewHolder.time.getText().toString();
					final String lng = viewHolder.tvLocLng.getText().toString();
					final String lat = viewHolder.tvLocLat.getText().toString();

					// 弹出选择窗
					AlertDialog.Builder builder = new AlertDialog.Builder(Mycontext);
					builder.setTitle("请选择")
							.setItems(new String[] { "复制", "删除", "查看位置" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:// 复制
												CommonMethod.copy(content,
														Mycontext);
												DisplayHelper
														.Show(Mycontext, "已复制到剪切板。");
												break;
											case 1:// 删除 MessageHelper
												MessageHelper
														.delRecordByDate(tString);
												DisplayHelper.Show(Mycontext, "已删除。");
												break;
											case 2:// 查看位置
												try {
													if (lng != null && !lng.equals("")) {
														String lngg = lng.substring(2,
																lng.length());
														String latt = lat.substring(2,
																lat.length());
														// 打开第三方地图
														double[] coords = {
																Double.parseDouble(latt),
																Double.parseDouble(lngg) };
														String geoUri = String
																.format(Locale.US, "geo:%f,%f?q=位置",
																		coords[0],
																		coords[1]);
														Intent localIntent = new Intent(
																Intent.ACTION_VIEW,
																Uri.parse(geoUri));
														Mycontext
																.startActivity(localIntent);
													}
												} catch (Exception e) {
													DisplayHelper.Show(Mycontext,
															"无可用地图应用");
												}

												break;

											default:
												break;
											}
											dialog.cancel();
										}
									});
					Dialog dialog = builder.create();
					dialog.show();
				}
			});

		}

		// The holder records which side the row was built for. It is attached to the row as its
		// tag, but this adapter never reads it back.
		viewHolder.isComMsg = isComMsg;

		convertView.setTag(viewHolder);

		return convertView;
	}

	/**
	 * Holds direct references to one row's text views. `isComMsg` defaults to true until `getView`
	 * sets it.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public boolean isComMsg = true;

		public TextView tvSendStatus;
		public TextView tvLocLng;
		public TextView tvLocLat;
		public TextView time;
	}

}
