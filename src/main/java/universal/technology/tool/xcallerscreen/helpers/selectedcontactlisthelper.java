/*
 * Holds an id and a number as strings, fixed at construction and exposed only through getters.
 */
package universal.technology.tool.xcallerscreen.helpers;

public class selectedcontactlisthelper {
    String id, number;

    public selectedcontactlisthelper(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
