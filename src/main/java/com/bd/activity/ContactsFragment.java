/*
 * Shows the user's contacts from the local ContactHelper store in two forms: an ExpandableListView
 * grouped by the type column, shown while the search box is empty, and a flat ListView filtered by
 * the search text otherwise. onResume opens the store for BDApp.userNumber and rebuilds both
 * adapters through ShowListView. The refresh control and reflashContacts post the user number to a
 * server in an AsyncTask kept in mTask. On a successful reply all local records are deleted,
 * replaced by the downloaded list, and the lists are rebuilt. Tapping a row reads the name and
 * number back out of the row's TextViews and opens ContactDetailActivity with them.
 */
package com.bd.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.BDApp;
import com.bd.R;
import com.bd.dao.ContactHelper;
import com.bd.util.HttpHelper;
import com.braleria.DisplayHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表
 */
public class ContactsFragment extends Fragment {
	private ListView lv;// 列表
	private View mView;// 视图
	private EditText eText;// 搜索
	private ExpandableListView expandableListView;
	private ImageView iv_add;
	private ImageView iv_search;

	/**
	 * Holds the latest request task so onDestroy can cancel it; each Request call replaces it, so
	 * only the most recent task is cancelled.
	 */
	AsyncTask<Object, Object, String> mTask;

	private TextView add;
	private TextView flash;
	/**
	 * Group children use item_contact, the same row layout as the flat list, so the detail extras
	 * are read from the child's tv_number and tv_name views rather than from the cursor.
	 */
	OnChildClickListener onChildClickListener = new OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			TextView TV_number = (TextView) v.findViewById(R.id.tv_number);
			TextView TV_name = (TextView) v.findViewById(R.id.tv_name);
			String number = TV_number.getText().toString();
			String name = TV_name.getText().toString();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ContactDetailActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("number", number);
			getActivity().startActivity(intent);
			// Returning false reports the click as not handled, after the detail screen has
			// already been started.
			return false;
		}
	};
	// 点击查看联系人详情
	OnItemClickListener itemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The values come from the displayed text, so the detail screen gets whatever the
			// adapter bound to tv_name and tv_number for this row.
			TextView TV_number = (TextView) view.findViewById(R.id.tv_number);
			TextView TV_name = (TextView) view.findViewById(R.id.tv_name);
			String number = TV_number.getText().toString();
			String name = TV_name.getText().toString();
			Intent intent = new Intent();
			intent.setClass(getActivity(), ContactDetailActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("number", number);
			getActivity().startActivity(intent);
		}
	};
	// 长按监听
	OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Returns false so the long press is reported as not handled; nothing else happens on
			// a long press.
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_contacts, container, false);
		// 设置UI
		lv = (ListView) mView.findViewById(R.id.contactlist_lv_contact);
		lv.setOnItemClickListener(itemListener);
		lv.setOnItemLongClickListener(itemLongClickListener);
		iv_add = (ImageView) mView.findViewById(R.id.iv_contact_add);
		iv_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ContactEditPreActivity.class);
				getActivity().startActivity(intent);
			}
		});
		iv_search = (ImageView) mView.findViewById(R.id.iv_contact_search);
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the search box between VISIBLE and GONE; hiding it does not clear its
				// text.
				if (eText.getVisibility() == View.VISIBLE) {
					eText.setVisibility(View.GONE);
				} else {
					eText.setVisibility(View.VISIBLE);
				}
			}
		});
		eText = (EditText) mView.findViewById(R.id.editText1);
		eText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty query shows the grouped view and hides the flat list, while any text
				// swaps them; e.g. typing "a" hides the groups and shows the flat list filtered by
				// "a". expandableListView is assigned further down this method, before any text
				// change can reach this callback.
				if (s.toString() == null || s.toString().equals("")) {
					expandableListView.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					expandableListView.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
				// Both adapters are rebuilt on every edit, with the current text as the key for
				// the flat list.
				ShowListView(s.toString());
			}
		});

		// 添加联系人
		add = (TextView) mView.findViewById(R.id.textView1);
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens ContactEditActivity directly, while iv_add goes to ContactEditPreActivity.
				Intent ca = new Intent(getActivity(),ContactEditActivity.class);
				getActivity().startActivity(ca);
			}
		});

		// 刷新
		flash = (TextView) mView.findViewById(R.id.textView2);
		flash.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从服务器下载联系人列表
				String net = "https://contacts-server.example/BDT/updateContacts.php";
				String number = BDApp.userNumber;
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("user", number);
				Request(net, values);
			}
		});
		expandableListView = (ExpandableListView) mView
				.findViewById(R.id.expandableListView1);
		expandableListView.setOnChildClickListener(onChildClickListener);

		return mView;
	}

	/**
	 * 更新联系人列表
	 */
	public void reflashContacts() {
		// Opens the local store for the current user before the download, so the records deleted
		// and added on success belong to that user's database.
		ContactHelper.initDatabase(getActivity(), BDApp.userNumber);
		// 从服务器下载联系人列表
		String net = "https://contacts-server.example/BDT/updateContacts.php";
		String number = BDApp.userNumber;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("user", number);
		Request(net, values);
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the background post if it is still running. A cancelled
		// AsyncTask calls onCancelled instead of onPostExecute, so the result handler, which uses
		// getActivity(), does not run after the fragment is destroyed.
		if (mTask != null)
			mTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page end is recorded on pause and the page start on resume, so each visit to the
		// contacts page is reported as one span.
		MobclickAgent.onPageEnd("Contacts");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Contacts");
		// The store is reopened for BDApp.userNumber on each resume before it is read. The lists
		// are then rebuilt with an empty key, whatever the search box still holds, so returning
		// from an edit or detail screen shows current data.
		ContactHelper.initDatabase(getActivity(), BDApp.userNumber);
		ShowListView("");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 更新联系人列表
	public void ShowListView(String key) {
		try {
			// The flat list maps the phone, name and type keys of each row map from getData to
			// tv_number, tv_name and tv_body in item_contact.
			SimpleAdapter adapter = new SimpleAdapter(getActivity(),
					getData(key), R.layout.item_contact, new String[] {
							"phone", "name", "type" }, new int[] {
							R.id.tv_number, R.id.tv_name, R.id.tv_body });
			lv.setAdapter(adapter);

			// The grouped adapter gets one group row per type from getCursor and shows that type
			// in tv_name. Its children come from getChildrenCursor and bind the same columns as
			// the flat list.
			MySimpleCursorTreeAdapter msctAdapter = new MySimpleCursorTreeAdapter(
					getActivity(), getCursor(), R.layout.item_contact_group,
					new String[] { "type" }, new int[] { R.id.tv_name },
					R.layout.item_contact, new String[] { "phone", "name",
							"type" }, new int[] { R.id.tv_number,
							R.id.tv_name, R.id.tv_body });
			// The replaced adapter's group and child cursors are closed.
			if (expandableListView.getExpandableListAdapter() != null)
				((MySimpleCursorTreeAdapter) expandableListView.getExpandableListAdapter()).changeCursor(null);
			expandableListView.setAdapter(msctAdapter);
		} catch (Exception e) {
		}
	}

	/**
	 * 搜索
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getData(String key) {
		// Filtering by key is done inside ContactHelper.getList; which contacts a key matches is
		// decided there.
		return ContactHelper.getList(key);
	}

	/**
	 * 获取所有分组
	 * 
	 * @return
	 */
	private Cursor getCursor() {
		// Supplies the group cursor; getChildrenCursor reads a column named type from each of its
		// rows, so the query must return that column.
		Cursor cursor = ContactHelper.getAllType();
		return cursor;
	}

	// 按分组显示联系人
	class MySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter {

		@Override
		public Cursor getChild(int groupPosition, int childPosition) {
			return super.getChild(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids come from the first column of the child cursor, read as an int and widened
			// to long, so that column must hold a numeric value.
			long id;
			Cursor cursor = this.getChild(groupPosition, childPosition);
			id = cursor.getInt(0);
			return id;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			return super.getChildView(groupPosition, childPosition, isLastChild,
					convertView, parent);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return super.getChildrenCount(groupPosition);
		}

		@Override
		public Cursor getCursor() {
			return super.getCursor();
		}

		@Override
		public Filter getFilter() {
			return super.getFilter();
		}

		@Override
		public FilterQueryProvider getFilterQueryProvider() {
			return super.getFilterQueryProvider();
		}

		@Override
		public Cursor getGroup(int groupPosition) {
			return super.getGroup(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return super.getGroupCount();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return super.getGroupView(groupPosition, isExpanded, convertView,
					parent);
		}

		@Override
		public boolean hasStableIds() {
			return super.hasStableIds();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return super.isChildSelectable(groupPosition, childPosition);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetChanged(boolean releaseCursors) {
			super.notifyDataSetChanged(releaseCursors);
		}

		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			return super.runQueryOnBackgroundThread(constraint);
		}

		@Override
		public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
			super.setChildrenCursor(groupPosition, childrenCursor);
		}

		@Override
		public void setFilterQueryProvider(
				FilterQueryProvider filterQueryProvider) {
			super.setFilterQueryProvider(filterQueryProvider);
		}

		@Override
		public void setGroupCursor(Cursor cursor) {
			super.setGroupCursor(cursor);
		}

		public MySimpleCursorTreeAdapter(Context context, Cursor cursor,
				int groupLayout, String[] groupFrom, int[] groupTo,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
					childFrom, childTo);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// SimpleCursorTreeAdapter calls this with the group cursor positioned on one group.
			// That row's type value selects its children through ContactHelper.getOneRecordByType.
			String type = groupCursor.getString(groupCursor
					.getColumnIndex("type"));
			Cursor c = ContactHelper.getOneRecordByType(type);
			return c;
		}
	}

	/**
	 * 向服务器请求
	 */
	public void Request(Object... param) {
		// Each call builds a fresh AsyncTask because an AsyncTask instance can be executed only
		// once; the varargs are passed straight through to doInBackground.
		mTask = new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// Two arguments are a URL and a form map, and one argument is a URL posted with no
				// data. Any other count, or null, returns null without a request. Both callers
				// here pass two.
				if (params != null && params.length == 2) {
					String url = (String) params[0];
					Map<String, Object> data = (Map<String, Object>) params[1];
					return HttpHelper.post(url, data);
				}
				if (params != null && params.length == 1) {
					String url = (String) params[0];
					return HttpHelper.post(url, null);
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background post starts and shows a progress
				// message through DisplayHelper.
				DisplayHelper.Show(getActivity(), "正在更新数据，请稍候...");
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread with the response string, and local data is replaced only
				// when getRetInfoFromJsonString returns true.
				if (HttpHelper.getRetInfoFromJsonString(result)) {
					Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT)
							.show();
					HttpHelper.getUserInfoFromJsonString(result);

					// The local records are deleted before the downloaded list is inserted, so
					// afterwards the store holds only what the server returned.
					ContactHelper.delAllRecord();// 清除已有联系人
					List<Map<String, Object>> list = HttpHelper
							.getContactsFromJsonString(result);
					for (Map<String, Object> u : list) {
						// A field missing from an entry is stored as "", as the add form leaves it.
						String number = u.get("phone") == null ? "" : u.get("phone").toString();
						String card = u.get("card") == null ? "" : u.get("card").toString();
						String type = u.get("type") == null ? "" : u.get("type").toString();
						String name = u.get("name") == null ? "" : u.get("name").toString();
						String email = u.get("email") == null ? "" : u.get("email").toString();
						String wechat = u.get("wechat") == null ? "" : u.get("wechat").toString();
						// The argument order is number, name, type, card, email, wechat, which
						// differs from the order in which the fields are read above.
						ContactHelper.addOneRecord(number, name, type, card,
								email, wechat);
					}
					// Rebuilds both lists with an empty key so the new records appear; which of
					// the two views is visible is left as it was.
					ShowListView("");
				} else {
					Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// A cancelled task, e.g. one cancelled from onDestroy, ends without touching the lists
			// or the store.
			@Override
			protected void onCancelled() {
			}

		};
		mTask.execute(param);
	}
}
