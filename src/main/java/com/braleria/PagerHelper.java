/*
 * Supplies two ViewPager page transformers: both fade a page out as it moves from the center
 * position and hide pages more than one page away, and xuanzhuan also tilts the page about its
 * bottom center.
 */
package com.braleria;

import android.support.v4.view.ViewPager;
import android.view.View;

/*ViewPager相关*/
public class PagerHelper{
	public static class xuanzhuan implements ViewPager.PageTransformer {//V4包使用
	    @Override
	    public void transformPage(View view, float position) {
	            int pageWidth = view.getWidth();
	            int pageHeight = view.getHeight();
	 
	            if (position < -1) { // [-Infinity,-1)
	                view.setAlpha(0);
	            } else if (position <= 0) { // [-1,0]
	                // At -0.5, halfway off to the left, alpha is 0.5 and rotation -15 degrees
	                // about the bottom center.
	                view.setAlpha(1 + position);
	                view.setTranslationX(0);
	                view.setPivotX(0.5f * pageWidth);
	                view.setPivotY(pageHeight);
	                view.setRotation(30 * position);
	            } else if (position <= 1) { // (0,1]
	                // Mirror of the left side: at 0.5, alpha is 0.5 and rotation +15 degrees, so
	                // an incoming page fades in while straightening.
	                view.setAlpha(1 - position);
	                view.setTranslationX(0);
	                view.setPivotX(0.5f * pageWidth);
	                view.setPivotY(pageHeight);
	                view.setRotation(30 * position);//设置旋转角度
	            } else { // (1,+Infinity]
	                view.setAlpha(0);
	            }
	    }
	}
	
	public static class pingyi implements ViewPager.PageTransformer {
	    @Override
	    public void transformPage(View view, float position) {
	            if (position < -1) { // [-Infinity,-1)
	                view.setAlpha(0);
	            } else if (position <= 0) { // [-1,0]
	                view.setAlpha(1 + position);
	                // Translation stays 0, so pages keep the pager's normal slide and only fade.
	                view.setTranslationX(0);
	            } else if (position <= 1) { // (0,1]
	                view.setAlpha(1 - position);
	                view.setTranslationX(0);
	            } else { // (1,+Infinity]
	                view.setAlpha(0);
	            }
	    }
	}
	
	
	
}
