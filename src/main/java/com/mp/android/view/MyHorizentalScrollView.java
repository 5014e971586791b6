/*
 * Shows a sliding window of adapter views inside the LinearLayout that is this view's only child,
 * and replaces items at the edges as the user drags. Dragging past one child width drops the first
 * child and appends the next adapter item, and dragging back to zero drops the last child and
 * prepends the previous one. mFirstIndex and mLastIndex track the adapter indexes at the window's
 * ends. mViewPosition lets clicks map a view back to its index. initialDatas must run before any
 * touch or load call, since it sets the adapter, the child size and the window size.
 */
package com.mp.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mp.adapter.MyScrollViewAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名称：MyHorizentalScrollView
 * 类描述：自定义的水平ScrollView
 */
public class MyHorizentalScrollView extends HorizontalScrollView implements
		View.OnClickListener {

	public static String tag = MyHorizentalScrollView.class.getSimpleName();

	/**
	 * Holds only the children currently in the container, each mapped to its adapter index.
	 * Entries are removed with their views so that onClick can resolve an index.
	 */
	private Map<View, Integer> mViewPosition = new HashMap<View, Integer>();
	public MyScrollViewAdapter adapter;

	/**
	 * mFirstIndex and mLastIndex are the adapter indexes of the first and last child; the window
	 * between them is contiguous.
	 */
	private int mFirstIndex;
	private int mLastIndex;
	private LinearLayout mContainer;
	/**
	 * 子元素的宽度
	 */
	private int mChildWith;
	/**
	 * 子元素的高度
	 */
	private int mChildHeight;
	/**
	 * 一个屏幕中显示的子元素个数
	 */
	private int mCountOneScreen;
	 /**
	  *屏幕宽度
	  */
	private	 int	mScreenWith;

	public interface ImageClickListener {
		void Click(int index, View view);
	}

	public interface CurrentImageChangeListener {
		void imageChanged(int index, View view);
	}

	public ImageClickListener mImageClickListener;
	public CurrentImageChangeListener mCurrentImageChangeListener;

	/**
	 * The screen width in pixels is read once here and later used by initialDatas to decide how
	 * many children to keep.
	 */
	public MyHorizentalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWith = outMetrics.widthPixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Assumes the first child is a LinearLayout and caches it on every measure pass.
		mContainer = (LinearLayout) getChildAt(0);
	}

	/**
	 * 加载下一张图片
	 */
	public void loadNextImage() {
		// Returns when the last adapter item is already shown, so the window never runs past the
		// end.
		if (mLastIndex == adapter.getCount() - 1) {
			return;
		}
		// Removing the first child shifts every other child left by one width, so the scroll
		// position is reset to the start.
		scrollTo(0, 0);
		// 获得第一个子元素
		View view = mContainer.getChildAt(0);
		mViewPosition.remove(view);
		// 移除第一个
		mContainer.removeViewAt(0);

		// The pre-increment fetches the item after the current last one. For a window 0..6 this
		// loads 6+1=7, and afterwards mFirstIndex is 1 and mLastIndex is 7.
		view = adapter.getView(++mLastIndex, null, mContainer);
		view.setOnClickListener(this);
		mContainer.addView(view);
		mViewPosition.put(view, mLastIndex);
		// 当加载图片移除第一张时，计数位置后移
		mFirstIndex++;

		if (mCurrentImageChangeListener != null) {
			notifyCurrentImageChanged();
		}

	}

	/**
	 * 加载前一张图片
	 */
	public void loadPreImage() {
		if (mFirstIndex == 0) {
			return;
		}
		// 前一张图片的索引
		int index = mLastIndex - mCountOneScreen;
		if (index >= 0) {
			mContainer = (LinearLayout) getChildAt(0);
			// 获得最后一个子元素
			int oldViewPos = mContainer.getChildCount() - 1;
			View oldView = mContainer.getChildAt(oldViewPos);
			mViewPosition.remove(oldView);
			// 移除最后一个
			mContainer.removeViewAt(oldViewPos);

			View view = adapter.getView(index, null, mContainer);
			view.setOnClickListener(this);
			mViewPosition.put(view, index);

			// 添加到第一个位置
			mContainer.addView(view, 0);
			// Inserting at position 0 pushes the content right by one child width, and scrolling
			// by that width keeps the visible items in place.
			scrollTo(mChildWith, 0);
			// 当移除最后一张时最后一个计数往前移动
			mLastIndex--;
			// 当移除最后一张时第一个计数往前移动
			mFirstIndex--;

			if (mCurrentImageChangeListener != null) {
				notifyCurrentImageChanged();
			}
		}
		scrollTo(mChildWith, 0);
	}

	/**
	 * Callers check mCurrentImageChangeListener for null first, because it is used here without a
	 * check. Every child is reset to white before the first index and the first child are
	 * reported.
	 */
	public void notifyCurrentImageChanged() {
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			// 每加载一张图片之前的图
			mContainer.getChildAt(i).setBackgroundColor(Color.WHITE);
		}
		mCurrentImageChangeListener.imageChanged(mFirstIndex, mContainer.getChildAt(0));
	}

	public void initialDatas(MyScrollViewAdapter adapter) {
		this.adapter = adapter;
		mContainer = (LinearLayout) getChildAt(0);
		View view = adapter.getView(0, null, mContainer);
		mContainer.addView(view);
		
		// The child size and window size are measured only once. Measuring with UNSPECIFIED gives
		// the item's natural size. For a 1080px screen and a 200px item, the window is 1080/200+2
		// = 7.
		if (mChildWith== 0 && mChildHeight== 0) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			mChildHeight = view.getMeasuredHeight();
			mChildWith = view.getMeasuredWidth();
			mCountOneScreen = mScreenWith / mChildWith+2;
		}

		// The view added above exists only for measuring; removeAllViews inside this call discards
		// it.
		initialFirstScreenChildren(mCountOneScreen);

	}

	/**
	 * The parameter shadows the field of the same name. The window is rebuilt from index 0 and
	 * holds at most the adapter's item count; mLastIndex changes only inside the loop.
	 */
	public void initialFirstScreenChildren(int mCountOneScreen) {
		mContainer = (LinearLayout) getChildAt(0);
		mContainer.removeAllViews();
		mViewPosition.clear();
		mFirstIndex = 0;

		for (int i = 0; i < mCountOneScreen && i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(this);
			mContainer.addView(view);

			mViewPosition.put(view, i);
			// 记录屏幕中最后一个ITEM位置
			mLastIndex = i;
		}

		if (mCurrentImageChangeListener != null) {
			notifyCurrentImageChanged();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Only ACTION_MOVE triggers loading. The event is always passed on to
		// HorizontalScrollView, so normal scrolling continues.
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX();
			// 如果当前scrollX大于mChildWith , 则隐藏一张child,并且scrollX =0;
			if (scrollX > mChildWith) {
				loadNextImage();
			}
			// 如果当前scrollX = 0, 则加载前一张
			if (0 == scrollX) {
				loadPreImage();
			}
			break;

		default:
			break;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click changes nothing, not even the backgrounds. The index comes
		// from mViewPosition, which holds every child the container currently shows.
		if (mImageClickListener != null) {
			// 每次点击设置之前的图片的背景色
			for (int i = 0; i < mContainer.getChildCount(); i++) {
				mContainer.getChildAt(i).setBackgroundColor(Color.WHITE);
			}
			mImageClickListener.Click(mViewPosition.get(v), v);
		} else {
			return;
		}

	}

	public void setOnImageClickListener(ImageClickListener mImageClickListener) {
		this.mImageClickListener = mImageClickListener;
	}

	public void setOnCurrentImageChangeListener(
			CurrentImageChangeListener mCurrentImageChangeListener) {
		this.mCurrentImageChangeListener = mCurrentImageChangeListener;
	}
}
