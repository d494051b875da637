/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (SlidingMenu), which no registry
 * serves. Only the members the app calls. attachToActivity(SLIDING_WINDOW) moves the window's content
 * (action bar included) into this view, above the menu; opening the menu (LEFT) slides that content
 * to the right until only the behind offset of it is left, with the shadow drawn at its left edge,
 * the menu following at the behind scroll scale and coming out of the fade. With
 * TOUCHMODE_FULLSCREEN a horizontal swipe anywhere on the content opens or closes the menu; while the
 * menu shows, a tap on the uncovered content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies to the left of the content. */
	public static final int LEFT = 0;

	/** attachToActivity moves the whole window content, action bar included. */
	public static final int SLIDING_WINDOW = 0;

	/** A swipe anywhere on the content opens or closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final long ANIMATION_MILLIS = 250;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout behind;
	private final View fade;
	private final View shadow;
	private final FrameLayout above;

	private int behindOffset;
	private int shadowWidth;
	private float behindScrollScale;
	private float fadeDegree;
	/**
	 * Only TOUCHMODE_FULLSCREEN enables swiping here; any other value, including the library's
	 * margin mode, leaves the menu to toggle and taps.
	 */
	private int touchModeAbove = -1;
	private OnOpenedListener onOpenedListener;

	private boolean menuShowing;
	/** 0 closed .. 1 open */
	private float openFraction;
	private ValueAnimator animator;

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tapToClose;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		fade = new View(context);
		fade.setBackgroundColor(Color.BLACK);
		shadow = new View(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		applyOpenFraction();
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** The menu always lies to the left: LEFT is the only mode. */
	public void setMode(int mode) {
	}

	/**
	 * Takes the window's content out of the decor view and puts this view there instead, with the
	 * content above the menu. The content gets the window background, so the menu does not show
	 * through it. SLIDING_WINDOW is the only style.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		TypedArray attributes = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = attributes.getResourceId(0, 0);
		attributes.recycle();
		decor.removeView(content);
		if (background != 0) {
			content.setBackgroundResource(background);
		}
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** How much of the content, in pixels, stays visible while the menu is open. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		applyOpenFraction();
	}

	public void setShadowDrawable(int drawableResId) {
		shadow.setBackgroundResource(drawableResId);
	}

	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
		shadow.getLayoutParams().width = shadowWidth;
		shadow.requestLayout();
		applyOpenFraction();
	}

	/** How far the menu moves for each pixel the content moves (0 the menu stays, 1 it moves with it). */
	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
		applyOpenFraction();
	}

	/** How dark the closed menu is (0 not faded, 1 black); it brightens as it opens. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
		applyOpenFraction();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setOnOpenedListener(OnOpenedListener onOpenedListener) {
		this.onOpenedListener = onOpenedListener;
	}

	/** True from the moment the menu starts to open until it starts to close. */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		slideTo(!menuShowing);
	}

	public void showContent() {
		slideTo(false);
	}

	private void slideTo(final boolean open) {
		menuShowing = open;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(openFraction, open ? 1f : 0f);
		animator.setDuration(ANIMATION_MILLIS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				openFraction = (Float) animation.getAnimatedValue();
				applyOpenFraction();
				if (open && openFraction == 1f && onOpenedListener != null) {
					onOpenedListener.onOpened();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyOpenFraction();
	}

	/** Places content, shadow, menu and fade for the current open fraction. */
	private void applyOpenFraction() {
		int menuWidth = Math.max(getWidth() - behindOffset, 0);
		float contentX = openFraction * menuWidth;
		above.setTranslationX(contentX);
		shadow.setTranslationX(contentX - shadowWidth);
		behind.setTranslationX(-(1f - openFraction) * menuWidth * behindScrollScale);
		fade.setAlpha(fadeDegree * (1f - openFraction));
		int visibility = openFraction > 0f ? VISIBLE : INVISIBLE;
		behind.setVisibility(visibility);
		fade.setVisibility(visibility);
		shadow.setVisibility(visibility);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipe(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		swipe(event);
		return true;
	}

	/** True once the event is taken as a swipe on, or a tap on, the content. */
	private boolean swipe(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// While the menu shows, the uncovered strip of content closes it.
			tapToClose = menuShowing && downX >= above.getTranslationX();
			return tapToClose;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(event.getY() - downY)
					&& (dx > 0) != menuShowing && (menuShowing || downX >= above.getTranslationX())) {
				// The whole open or close animation starts once the swipe passes the slop; the
				// content does not follow the finger as in the library's drag.
				toggle();
				tapToClose = false;
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (tapToClose) {
				tapToClose = false;
				showContent();
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
