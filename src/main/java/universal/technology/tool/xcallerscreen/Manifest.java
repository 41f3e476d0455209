/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package universal.technology.tool.xcallerscreen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "universal.technology.tool.xcallerscreen.permission.C2D_MESSAGE";
    }
}
