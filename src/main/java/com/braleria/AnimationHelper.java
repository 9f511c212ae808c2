/*
 * Plays one-shot view animations: a move between two offsets, and a combined fade and grow;
 * neither keeps its end state, so the view looks normal again when the animation finishes.
 */
package com.braleria;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 *动画相关
 */
public class AnimationHelper {
	/**
	 * 平移动画
	 * param:控件的X，控件的Y，控件平移后的X，控件平移后的Y,控件，平移时间
	 */
	public static void pingyi(int fromX,int fromY,int toX,int toY,final View v,int time){
		//第一个参数表示起始点的X坐标，第二个参数表示结束点的X坐标，
		//第三个参数表示对象起始点Y坐标，第四个参数表示发生偏移后的对象的Y坐标
		TranslateAnimation animation=new TranslateAnimation(fromX,toX,fromY,toY);  
		// The four values are offsets from the view's own position, so (0,0) to (100,0) slides it
		// 100 px right; with fill-after off it jumps back at the end.
		animation.setFillAfter(false); //表示动画结束时，控件是否保留动画的最后的状态
		animation.setDuration(time);    //设置动画时间
		v.startAnimation(animation);    //开始动画
	}
	
	/**
	 * 透明渐变动画
	 * param:控件
	 */
	public static void button(final View view){
		// Passing true makes both children share the set's interpolator, so the fade and the 3.4x
		// grow about the center run in step: a 100 px view ends 340 px wide and transparent.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alp = new AlphaAnimation(1.0f, 0.0f);
		alp.setDuration(500);		
		alp.setRepeatCount(0);
		animationSet.addAnimation(alp);

		ScaleAnimation sca =  new ScaleAnimation(1.0f, 3.4f, 1.0f, 3.4f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
		sca.setDuration(500);		
		sca.setRepeatCount(0);
		animationSet.addAnimation(sca);
		view.startAnimation(animationSet);//开始执行动画
	}
}
