/*
 * Shows the first-run guide pages held in a GuideScollLayout, with one indicator dot in
 * pointLLayout per page. Page changes come back through OnViewChange, which moves the disabled
 * (current) dot and shows the start button with a fade-and-grow animation only on the third page.
 * Tapping that button records in the first_pref preferences that the guide has been seen and
 * replaces this screen with LoginActivity.
 */
package com.bd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bd.R;
import com.bd.view.GuideScollLayout;
import com.bd.view.OnViewChangeListerner;
import com.umeng.analytics.MobclickAgent;

/**
 * 引导页
 */
public class GuideViewActivity extends Activity implements OnViewChangeListerner {

	private GuideScollLayout guideScollLayout;//引导页滚动布局
	
	private LinearLayout pointLLayout;//圆点布局
	
	/**
	 * Indexed by page, so pointLLayout must have at least as many ImageView children as the scroll
	 * layout has pages.
	 */
	private ImageView[] imags;//圆点数组
	
	private int count;//页面个数
	private int currentItem;//当前页面
	
	private ImageView startBtn; //进入系统按钮
			
	private int curPos=0;//当前页面全局量


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_view);
		initView();
	}

	
	/**
	 * 进入系统
	 */
	private OnClickListener onClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the start button is given this listener, and clicks on any other id are
			// ignored.
			switch (v.getId()) {
			case R.id.enterAppbtn3:
				setGuided();//设置引导页过了
				goHome();//进入主界面
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 进入系统
	 */
	private void goHome(){
			
		// finish removes the guide from the back stack, so pressing back on the login screen does
		// not return here.
		Intent intent=new Intent(GuideViewActivity.this,LoginActivity.class);
		try {
			startActivity(intent);
			finish();
		} catch (Exception e) {
		}
		
	} 
	/**
	 * UI设置
	 */
	private void initView(){
		guideScollLayout=(GuideScollLayout) findViewById(R.id.ScorllLlayout);
		pointLLayout=(LinearLayout) findViewById(R.id.llayout);
		startBtn=(ImageView)findViewById(R.id.enterAppbtn3);
		startBtn.setOnClickListener(onClick);
		
		//初始化导航圆点
		count =guideScollLayout.getChildCount();
		imags=new ImageView[count];
		// The button starts fully transparent rather than hidden, and setcurrentPoint makes it
		// opaque on the third page.
		startBtn.setImageAlpha(0);
		for (int i = 0; i < count; i++) {
			imags[i]=(ImageView) pointLLayout.getChildAt(i);
			// An enabled dot marks a page that is not current, and the current page's dot is the
			// disabled one; the tag stores the dot's page index.
			imags[i].setEnabled(true);
			imags[i].setTag(i);
		}
		currentItem=0;
		// Requires at least one page, since with no children imags is empty and index 0 throws.
		imags[currentItem].setEnabled(false);
		guideScollLayout.SetOnViewChangeListener(this);
	}

	/**
	 * 设置引导页已经过了
	 */
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences("first_pref",
				MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes the false isFirstIn flag synchronously, before goHome starts the login
		// screen.
		editor.commit();
	}

	/**
	 * 设置当前页面
	 * @param position
	 */
	private void setcurrentPoint(int position){
		
		// Out-of-range positions and repeated reports of the current page are ignored; e.g. with 3
		// pages, a position of 3 or -1 does nothing.
		if(position<0||position>count-1||currentItem==position){
			return;
		}
		imags[currentItem].setEnabled(true);
		imags[position].setEnabled(false);
		currentItem=position;
		
		// The fade runs for 1000 ms and the scale for 500 ms; the scale grows from 10% to full
		// size around a pivot at the parent's horizontal middle and top edge.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.0f); // 第一个参数原始x轴缩放,第二个参数结束x轴缩放,第三个参数原始y轴缩放,第四个参数结束y轴缩放
		scaleAnimation.setDuration(500);
		
		//如果是第三页则显示进入主页图标
		
		if(currentItem==2){
			// Index 2 is the third page; the button is made visible and opaque before the combined
			// animation plays.
			startBtn.setVisibility(View.VISIBLE);
			startBtn.setImageAlpha(255);
			// 渐显与缩放同时播放
			AnimationSet animationSet = new AnimationSet(false);
			// Passing false to AnimationSet lets each animation keep its own interpolator instead
			// of sharing the set's.
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(scaleAnimation);
			startBtn.startAnimation(animationSet);
		}
		curPos=position;
		// Leaving the third page hides the button with GONE; its alpha stays 255, so a later visit
		// only needs to make it visible again.
		if(curPos!=2){
			startBtn.setVisibility(View.GONE);
		}
	}
	
	//页面切换回调
	@Override
	public void OnViewChange(int position) {
	
		setcurrentPoint(position);
	}


	//统计
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// The analytics session is closed in onPause, paired with the onResume call above.
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}
	
}
