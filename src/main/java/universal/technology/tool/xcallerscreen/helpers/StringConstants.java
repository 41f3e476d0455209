/*
 * Holds three fixed strings as public static final constants.
 */
package universal.technology.tool.xcallerscreen.helpers;

public class StringConstants {
    public static final String firstCode="hec";
    public static final String secondCode="CXL";
    public static final String thirdCode="dun";


}
