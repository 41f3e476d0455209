/*
 * Holds the details of one recording as strings, set once in the constructor and only read through
 * getters afterward.
 */
package universal.technology.tool.xcallerscreen.helpers;

public class RecordingListHelper {
    String name, Path, date, time, type, orgname;
    long dt;

    /**
     * Argument order is path, name, date, time, type, original name, which differs from the field
     * order, so callers must pass the path first.
     */
    public RecordingListHelper(String path, String Name, String Date, String Time, String type, String origanalname) {
        this.Path = path;
        this.name = Name;
        this.date = Date;
        this.time = Time;
        this.type = type;
        this.orgname = origanalname;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getPath() {
        return Path;
    }

    public String getTime() {
        return time;
    }

    public String gettype() {
        return type;
    }
}
