package com.bd.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bd.R;

/**
 * 底部导航栏：动态、消息、联系人、设置
 */
public class ButtomFragment extends Fragment implements OnClickListener {

	/**
	 * 点击底部按钮时回调所在的Activity，index为按钮序号(0-3)
	 */
	public interface buttonOnClickListener {
		void buttonOnClick(int index);
	}

	private static final int[] ICONS = { R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4 };
	private static final int[] ICONS_SELECTED = { R.drawable.b1p, R.drawable.b2p, R.drawable.b3p, R.drawable.b4p };

	private buttonOnClickListener mListener;
	private View[] buttons = new View[4];
	private ImageView[] icons = new ImageView[4];
	private TextView[] texts = new TextView[4];

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mListener = (buttonOnClickListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buttom, container, false);
		buttons[0] = view.findViewById(R.id.RelativeLayout1);
		buttons[1] = view.findViewById(R.id.RelativeLayout2);
		buttons[2] = view.findViewById(R.id.RelativeLayout3);
		buttons[3] = view.findViewById(R.id.RelativeLayout4);
		icons[0] = (ImageView) view.findViewById(R.id.imageView1);
		icons[1] = (ImageView) view.findViewById(R.id.imageView2);
		icons[2] = (ImageView) view.findViewById(R.id.imageView3);
		icons[3] = (ImageView) view.findViewById(R.id.imageView4);
		texts[0] = (TextView) view.findViewById(R.id.textView1);
		texts[1] = (TextView) view.findViewById(R.id.textView2);
		texts[2] = (TextView) view.findViewById(R.id.textView3);
		texts[3] = (TextView) view.findViewById(R.id.textView4);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
		}
		setButtonIndex(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < buttons.length; i++) {
			if (v == buttons[i]) {
				setButtonIndex(i);
				mListener.buttonOnClick(i);
			}
		}
	}

	/**
	 * 标出当前页对应的按钮
	 */
	public void setButtonIndex(int index) {
		for (int i = 0; i < buttons.length; i++) {
			icons[i].setImageResource(i == index ? ICONS_SELECTED[i] : ICONS[i]);
			texts[i].setTextColor(i == index ? Color.BLUE : Color.GRAY);
		}
	}
}
