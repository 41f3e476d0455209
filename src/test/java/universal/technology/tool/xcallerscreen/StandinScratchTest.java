package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StandinScratchTest {

    private static String dump(Cursor c) {
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append("[");
            for (int i = 0; i < c.getColumnCount(); i++) {
                if (c.getType(i) == Cursor.FIELD_TYPE_BLOB) { sb.append(c.getColumnName(i)).append("=blob "); continue; }
                sb.append(c.getColumnName(i)).append("=").append(c.getString(i)).append(" ");
            }
            sb.append("]\n");
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void providers() throws Exception {
        PhoneData.register();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        long bob = PhoneData.contact("bob Smith").phone("+1 555-123-4567", Phone.TYPE_MOBILE).phone("020 7946 0000", Phone.TYPE_HOME).email("bob@x.org").photo(bos.toByteArray()).add();
        long alice = PhoneData.contact("Alice").phone("5559876", Phone.TYPE_WORK).starred().add();
        long zed = PhoneData.addContact("Zed", "777");
        PhoneData.addWhatsApp("Alice", "+15559876");
        String[] proj = {Phone._ID, Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE};
        System.out.println("PHONES:\n" + dump(cr.query(Phone.CONTENT_URI, proj, "has_phone_number = 1", null, "starred DESC, " + Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC")));
        System.out.println("PHONES empty sel:\n" + dump(cr.query(Phone.CONTENT_URI, proj, "", null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC")));
        System.out.println("GLOB:\n" + dump(cr.query(Phone.CONTENT_URI, proj, "(has_phone_number = 1) AND (display_name GLOB ?) OR (data1 LIKE ?)", new String[]{"[bB]*", "%777%"}, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC")));
        System.out.println("CONTACTS:\n" + dump(cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC")));
        System.out.println("LOOKUP:\n" + dump(cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("5551234567")), null, null, null, null)));
        System.out.println("LOOKUP starred by number:\n" + dump(cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("5559876")), new String[]{ContactsContract.PhoneLookup.STARRED}, ContactsContract.PhoneLookup.NUMBER + "=?", new String[]{"5559876"}, null)));
        System.out.println("PHONE FILTER:\n" + dump(cr.query(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode("+15551234567")), new String[]{Phone.DISPLAY_NAME}, null, null, null)));
        System.out.println("EMAIL:\n" + dump(cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{"data1", "type"}, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?", new String[]{PhoneData.lookupKey(bob)}, null)));
        Cursor raw = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[]{"com.whatsapp", "Alice"}, null);
        assertTrue(raw.moveToFirst());
        System.out.println("WAPP:\n" + dump(cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"data3", "contact_id"}, "mimetype = ? AND raw_contact_id = ? ", new String[]{"vnd.android.cursor.item/vnd.com.whatsapp.profile", raw.getString(0)}, null)));
        ContentValues v = new ContentValues();
        v.put("starred", 1);
        assertEquals(1, cr.update(ContactsContract.Contacts.CONTENT_URI, v, "lookup= ?", new String[]{PhoneData.lookupKey(zed)}));
        assertTrue(PhoneData.isStarred(zed));
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob));
        assertNotNull(in);
        assertNull(ContactsContract.Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, zed)));
        Cursor pu = cr.query(Phone.CONTENT_URI, new String[]{Phone.PHOTO_URI, Phone.PHOTO_THUMBNAIL_URI}, Phone.LOOKUP_KEY + "=?", new String[]{PhoneData.lookupKey(bob)}, null);
        pu.moveToFirst();
        Bitmap b = MediaStore.Images.Media.getBitmap(cr, Uri.parse(pu.getString(0)));
        assertNotNull(b);
        b = MediaStore.Images.Media.getBitmap(cr, Uri.parse(pu.getString(1)));
        assertNotNull(b);
        assertEquals(1, cr.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, PhoneData.lookupKey(zed)), null, null));
        assertFalse(PhoneData.contactExists(zed));
        long now = System.currentTimeMillis();
        long c1 = PhoneData.addCall("5551234567", CallLog.Calls.OUTGOING_TYPE, now - 5000, 30, null);
        long c2 = PhoneData.addCall("999", CallLog.Calls.OUTGOING_TYPE, now - 1000, 3, null);
        long c3 = PhoneData.addCall("5559876", CallLog.Calls.MISSED_TYPE, now, 0, null);
        System.out.println("CALLS:\n" + dump(cr.query(CallLog.Calls.CONTENT_URI, null, "0=0", null, CallLog.Calls.DATE + " DESC")));
        assertEquals("999", CallLog.Calls.getLastOutgoingCall(RuntimeEnvironment.getApplication()));
        assertEquals(1, cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " in(" + c2 + ")", null));
        System.out.println("MISSED:\n" + dump(cr.query(CallLog.Calls.CONTENT_URI, null, "type=3", null, CallLog.Calls.DATE + " DESC")));
        Cursor photoData = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"}, "mimetype = ?", new String[]{"vnd.android.cursor.item/photo"}, null);
        photoData.moveToFirst();
        assertNotNull(MediaStore.Images.Media.getBitmap(cr, ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoData.getLong(0))));
        assertEquals(2, cr.delete(CallLog.Calls.CONTENT_URI, null, null));
        assertEquals(0, PhoneData.callCount());
    }
}
