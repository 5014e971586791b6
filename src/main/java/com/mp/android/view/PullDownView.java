package com.mp.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header text above it: dragging down at the top of the list asks the listener
 * for a refresh, reaching the end of the list asks it for more. The notifyDid* calls end the
 * loading states.
 */
public class PullDownView extends LinearLayout implements
		AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ListView listView;
	private TextView tvHeader;
	private TextView tvFooter;
	private OnPullDownListener listener;

	private boolean isRefreshing;
	private boolean isMoreing;
	private boolean autoFetchMore;
	/** how many rows from the end trigger the next page */
	private int fetchIndex = 1;
	/** row count when the last "more" started; a page that adds nothing stops the fetching */
	private int moreCount = -1;

	private float downY;
	private boolean isPulling;
	private int touchSlop;
	private int refreshDistance;
	private int textPadding;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp of drag to refresh; at density 3 that is 180 px.
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		textPadding = (int) (8 * getResources().getDisplayMetrics().density);

		tvHeader = createText(context);
		// Shown from the start for the first load; notifyDidLoad hides it.
		tvHeader.setText("正在加载...");
		addView(tvHeader, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		listView = createListView(context);
		listView.setOnScrollListener(this);
		// Height 0 with weight 1, so the list takes whatever the header and footer leave.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		tvFooter = createText(context);
		tvFooter.setText("正在加载...");
		tvFooter.setVisibility(GONE);
		addView(tvFooter, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private TextView createText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, textPadding, 0, textPadding);
		return tv;
	}

	/**
	 * The list this view holds; ExpandablePullDownView gives an ExpandableListView.
	 */
	protected ListView createListView(Context context) {
		return new ListView(context);
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/**
	 * @param enable
	 *            fetch the next page when the list is scrolled to its end
	 * @param index
	 *            how many rows from the end count as the end
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		fetchIndex = index;
	}

	/** The first load has finished; the list starts afresh. */
	public void notifyDidLoad() {
		isRefreshing = false;
		// -1 never equals a row count, so the next end of list may fetch again.
		moreCount = -1;
		tvHeader.setVisibility(GONE);
		// Also ends any "more" load still running.
		notifyDidMore();
	}

	/** A refresh has finished. */
	public void notifyDidRefresh() {
		notifyDidLoad();
	}

	/** A "more" load has finished. */
	public void notifyDidMore() {
		isMoreing = false;
		tvFooter.setVisibility(GONE);
	}

	private void startMore() {
		if (listener == null) {
			return;
		}
		isMoreing = true;
		// onScroll skips the end of list while the count is unchanged, so a page that adds no rows
		// stops the fetching.
		moreCount = listView.getCount();
		tvFooter.setVisibility(VISIBLE);
		listener.onMore();
	}

	private void startRefresh() {
		// listener is not null here: a pull only starts when a listener is set.
		isRefreshing = true;
		tvHeader.setPadding(0, textPadding, 0, textPadding);
		tvHeader.setText("正在刷新...");
		tvHeader.setVisibility(VISIBLE);
		listener.onRefresh();
	}

	/**
	 * With fetchIndex 1 and 20 rows, it fires once first + visible >= 20, i.e. the last row shows;
	 * fetchIndex 3 fires from 18.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// at the end of a list scrolled away from its top
		if (autoFetchMore && !isMoreing && totalItemCount != moreCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount
						- fetchIndex + 1 && !isListAtTop()) {
			startMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean isListAtTop() {
		if (listView.getChildCount() == 0) {
			// An empty list counts as at top, so it can be pulled but never fetches more.
			return true;
		}
		// At top only when row 0 is shown in full below the list's top padding.
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRefreshing && listener != null
					&& ev.getY() - downY > touchSlop && isListAtTop()) {
				isPulling = true;
			}
			break;
		}
		// Once a pull starts the gesture is taken from the list and goes to onTouchEvent.
		return isPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downY was set on ACTION_DOWN in onInterceptTouchEvent, which sees every DOWN first.
		float distance = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on DOWN keeps the later MOVE and UP events coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling && !isRefreshing && listener != null
					&& distance > touchSlop && isListAtTop()) {
				isPulling = true;
			}
			if (isPulling) {
				// the header grows with the drag
				tvHeader.setPadding(0, (int) Math.max(textPadding, distance / 2),
						0, textPadding);
				tvHeader.setText(distance > refreshDistance ? "松开刷新" : "下拉刷新");
				tvHeader.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isPulling) {
				isPulling = false;
				// Only a release past refreshDistance refreshes; CANCEL or a shorter drag hides
				// the header.
				if (distance > refreshDistance
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					tvHeader.setVisibility(GONE);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
