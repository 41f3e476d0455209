package universal.technology.tool.xcallerscreen;

/**
 * BR 是一个在编译时期自动生成的类，
 * 所有用到 DataBinding 的布局文件在编译时均会使用唯一的 int 型 ID 来标识。
 */
public class BR {
    /**
     * Zero is the shared id that DataBinding uses to refresh every bound property at once.
     */
    public static final int _all = 0;
}
