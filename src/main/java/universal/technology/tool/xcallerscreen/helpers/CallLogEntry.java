/*
 * Serializable value holder for one call-log row plus COUNT, the number of rows it stands for.
 * GetAllrecentitems starts each entry at 1. When it merges neighbours, it raises COUNT and appends
 * the merged row's ID to _ID.
 */
package universal.technology.tool.xcallerscreen.helpers;

import java.io.Serializable;

public class CallLogEntry implements Serializable {

	public CallLogEntry(String _ID, String NUMBER, String DATE, String TYPE,String CACHED_NUMBER_TYPE,int COUNT)
	{
		this._ID = _ID;
		this.NUMBER = NUMBER;
		this.DATE = DATE;
		this.TYPE = TYPE;
		this.CACHED_NUMBER_TYPE=CACHED_NUMBER_TYPE;
		this.COUNT=COUNT;
	}

	public String getCACHED_NUMBER_TYPE() {
		return CACHED_NUMBER_TYPE;
	}

	public int getCOUNT() {
		return COUNT;
	}

	public String getDATE() {
		return DATE;
	}

	public String getNUMBER() {
		return NUMBER;
	}

	/**
	 * Values stay as the cursor's strings, and DATE is not parsed here.
	 */
	String _ID, NUMBER, DATE ,TYPE,CACHED_NUMBER_TYPE;

	public String getTYPE() {

		return TYPE;
	}

	int COUNT;

	public void setCOUNT(int COUNT) {
		this.COUNT = COUNT;
	}

	public String get_ID() {
		return _ID;
	}

	public void set_ID(String _ID) {
		this._ID = _ID;
	}
}
