package universal.technology.tool.xcallerscreen.helpers;

/**
 * One call-log row, with the columns in the order of Callfullinfo's CALL_LOG_PROJECTION. All
 * values stay as the strings read from the cursor.
 */
public class CallLogRow {

	String _ID, NUMBER, DATE, DURATION, TYPE, CACHED_NAME, CACHED_NUMBER_TYPE, CACHED_NUMBER_LABEL, CACHED_PHOTO_ID;

	public CallLogRow(String _ID, String NUMBER, String DATE, String DURATION, String TYPE,
			String CACHED_NAME, String CACHED_NUMBER_TYPE, String CACHED_NUMBER_LABEL, String CACHED_PHOTO_ID) {
		this._ID = _ID;
		this.NUMBER = NUMBER;
		this.DATE = DATE;
		this.DURATION = DURATION;
		this.TYPE = TYPE;
		this.CACHED_NAME = CACHED_NAME;
		this.CACHED_NUMBER_TYPE = CACHED_NUMBER_TYPE;
		this.CACHED_NUMBER_LABEL = CACHED_NUMBER_LABEL;
		this.CACHED_PHOTO_ID = CACHED_PHOTO_ID;
	}

	public String getCACHED_NUMBER_TYPE() {
		return CACHED_NUMBER_TYPE;
	}

	public String getCACHED_PHOTO_ID() {
		return CACHED_PHOTO_ID;
	}
}
