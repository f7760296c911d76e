/*
 * Reorders rows by pressing one row and releasing over another. On ACTION_DOWN, dispatchTouchEvent
 * notes the pressed row if canDrag allows it, swallows moves while a row is held, and on ACTION_UP
 * calls onDrop with the row under the finger. onDrop expects the list's adapter to be a
 * ListSortActivity.DragListAdapter.
 */
package tool.english_study_tool.setup.revlist_sort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import tool.english_study_tool.R;

/**
 * 拖拽排序列表：编辑状态下（行的拖拽图标可见）按住一行，移到另一行松开，即把该行移到那里
 **/
public class DragListView extends ListView {
	private int dragSrcPos = INVALID_POSITION;	// 按下时所在的行

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		int x = (int) ev.getX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// pointToPosition gives an adapter position, or INVALID_POSITION when the touch
				// falls between rows or below the last one.
				dragSrcPos = pointToPosition(x, y);
				if (!canDrag(dragSrcPos)) dragSrcPos = INVALID_POSITION;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragSrcPos != INVALID_POSITION) return true;	// 拖拽中不滚动列表
				break;
			case MotionEvent.ACTION_UP:
				int dstPos = pointToPosition(x, y);
				int srcPos = dragSrcPos;
				// Cleared before the check, so every release ends the gesture whether or not a row
				// moves.
				dragSrcPos = INVALID_POSITION;
				if (srcPos != INVALID_POSITION && dstPos != INVALID_POSITION && dstPos != srcPos) {
					// 取消行内按钮的点击，再移动
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					onDrop(srcPos, dstPos);
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dragSrcPos = INVALID_POSITION;
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 只有拖拽图标显示时（编辑状态）才能拖拽
	 **/
	private boolean canDrag(int position) {
		if (position == INVALID_POSITION) return false;
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible one: position 12 with row 10 at the top is child 2.
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null) return false;
		View image = item.findViewById(R.id.drag_list_item_image);
		return image != null && image.getVisibility() == View.VISIBLE;
	}

	/**
	 * 松开：更改状态列表和名字列表的顺序
	 **/
	private void onDrop(int srcPos, int dstPos) {
		ListSortActivity.DragListAdapter adapter = (ListSortActivity.DragListAdapter) getAdapter();
		// The item is read before anything changes, since the item at srcPos differs once the list
		// is altered. changeState runs first, so the state list is reordered from the same source
		// and destination positions as the names.
		String item = adapter.getItem(srcPos);
		adapter.changeState(srcPos, dstPos);
		adapter.remove(item);
		adapter.insert(item, dstPos);
	}
}
