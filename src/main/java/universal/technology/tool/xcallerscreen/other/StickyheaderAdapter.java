package universal.technology.tool.xcallerscreen.other;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.CursorAdapter;

/**
 * Cursor adapter whose rows can be grouped on one column: a row with the same value in that
 * column as the row before it is grouped into it (subclasses give it an empty view). Grouped
 * rows have their own view type, so their placeholder views are never reused for real rows.
 * Filtering goes through setFilterQueryProvider / getFilter() and swaps in the new cursor.
 */
public abstract class StickyheaderAdapter extends CursorAdapter {

	private static final int TYPE_ROW = 0;
	private static final int TYPE_GROUPED = 1;

	private final String mGroupColumn;

	public StickyheaderAdapter(Context context, Cursor c, String groupColumn) {
		super(context, c, 0);
		mGroupColumn = groupColumn;
	}

	/**
	 * True when the cursor's current row has the same group value as the row before it. The
	 * first row, a row with no group value and a cursor without the column are never grouped.
	 * The cursor is left on the row it was on.
	 */
	protected boolean shouldBeGrouped(Cursor cursor) {
		int column = cursor.getColumnIndex(mGroupColumn);
		if (column < 0 || cursor.isFirst()) {
			return false;
		}
		String current = cursor.getString(column);
		if (current == null || !cursor.moveToPrevious()) {
			return false;
		}
		String previous = cursor.getString(column);
		cursor.moveToNext();
		return TextUtils.equals(current, previous);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || !cursor.moveToPosition(position)) {
			return TYPE_ROW;
		}
		return shouldBeGrouped(cursor) ? TYPE_GROUPED : TYPE_ROW;
	}
}
