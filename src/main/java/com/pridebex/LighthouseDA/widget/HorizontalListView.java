/*
 * Lays every adapter item out left to right at its measured width, shifted left by mOffsetX, and
 * scrolls by changing that offset in response to drags. A data change only sets mDataChanged; the
 * next layout then rebuilds all children from the adapter without reusing views, and every layout
 * measures and places them again. A tap is matched to the child lying under its x position.
 */
package com.pridebex.LighthouseDA.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows its adapter's items side by side in one row that scrolls sideways, and reports a tapped
 * item to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so that the first layout builds the children.
	 */
	private boolean mDataChanged = true;
	// 向左滚动的距离
	private int mOffsetX = 0;
	private GestureDetector mGesture;

	/**
	 * Both change and invalidation only mark the data and request a layout; the rebuild itself
	 * happens later in onLayout.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// GestureDetector reports scrolls and taps only after a down event it has
				// accepted.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last x minus the current x, so a drag to the left is positive,
				// raises the offset and moves the items left.
				scrollRow(mOffsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index equals the adapter position, because onLayout adds
						// exactly one child per item, in order.
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// A new adapter starts scrolled to its first item.
		mOffsetX = 0;
		mDataObserver.onChanged();
	}

	/**
	 * The row has no selected item.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the row so that the item at position comes first.
	 */
	@Override
	public void setSelection(int position) {
		// A child's left edge already includes -mOffsetX, so adding mOffsetX back gives the item's
		// start within the whole row.
		scrollRow(getChildAt(position).getLeft() + mOffsetX);
	}

	private void scrollRow(int offsetX) {
		// The last child's right edge plus the offset is the row's full width. With a 900-wide row
		// in a 300-wide view, the offset is clamped to 0..600; a row narrower than the view clamps
		// it to 0.
		int rowWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + mOffsetX;
		mOffsetX = Math.max(0, Math.min(offsetX, rowWidth - getWidth()));
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int x = -mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
