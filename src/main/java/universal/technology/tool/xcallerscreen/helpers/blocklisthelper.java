/*
 * Holds three strings for one row: a row id, a contact id and a number. They are set once in the
 * constructor and only read afterward.
 */
package universal.technology.tool.xcallerscreen.helpers;

public class blocklisthelper {
    String id,contact_id,number;
    public blocklisthelper(String ID,String Contact_id,String number)
    {
        this.id=ID;
        this.contact_id=Contact_id;
        this.number=number;
    }



    public String getContact_id() {
        return contact_id;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
