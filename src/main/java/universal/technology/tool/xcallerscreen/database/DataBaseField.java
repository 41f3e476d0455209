/*
 * Column-name constants used by the DataBase table definitions; id matches the autoincrement key
 * column every table declares.
 */
package universal.technology.tool.xcallerscreen.database;

public class DataBaseField {

    public static final String id = "id";
    public static final String co_name = "name";
    public static final String co_number = "number";
    public static final String time = "time";
    public static final String date="date";
    public static final String path="path";
    public static final String contact_id="contact_id";
    public static final String Dial_no="dial_no";

}
