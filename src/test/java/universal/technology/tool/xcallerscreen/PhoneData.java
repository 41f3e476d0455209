package universal.technology.tool.xcallerscreen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCallLogCalls;

import java.util.ArrayList;
import java.util.List;

import phone.standin.CallLogProvider;
import phone.standin.ContactsProvider;

/**
 * Test-side helper: registers the phone's contacts and call-log providers (stand-ins in stubs/phone/standin) and
 * seeds them the way the user's phone would, through the ordinary ContentResolver API.
 */
public final class PhoneData {

    private PhoneData() {
    }

    /** Registers the contacts (com.android.contacts) and call-log (call_log) providers; call before the app starts. */
    public static void register() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Starts a contact with this display name; chain phone/email/starred/photo, then add(). */
    public static ContactBuilder contact(String name) {
        return new ContactBuilder(name);
    }

    /** Adds a contact with one mobile number and returns its contact id. */
    public static long addContact(String name, String mobileNumber) {
        return contact(name).phone(mobileNumber, Phone.TYPE_MOBILE).add();
    }

    /** The lookup key of a contact (what the app passes around as "lookup"). */
    public static String lookupKey(long contactId) {
        return string(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.LOOKUP_KEY);
    }

    /** Whether the contact is starred (a favourite). */
    public static boolean isStarred(long contactId) {
        return "1".equals(string(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                ContactsContract.Contacts.STARRED));
    }

    /** Whether a contact with this id still exists. */
    public static boolean contactExists(long contactId) {
        return lookupKey(contactId) != null;
    }

    /** Adds WhatsApp's raw contact for this name, whose profile row reads "Message <number>", as WhatsApp does. */
    public static void addWhatsApp(String name, String number) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_TYPE, "com.whatsapp");
        raw.put(RawContacts.ACCOUNT_NAME, "WhatsApp");
        long rawId = ContentUris.parseId(resolver().insert(RawContacts.CONTENT_URI, raw));
        ContentValues nameRow = new ContentValues();
        nameRow.put(Data.RAW_CONTACT_ID, rawId);
        nameRow.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put(StructuredName.DISPLAY_NAME, name);
        resolver().insert(Data.CONTENT_URI, nameRow);
        ContentValues profile = new ContentValues();
        profile.put(Data.RAW_CONTACT_ID, rawId);
        profile.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.whatsapp.profile");
        profile.put(Data.DATA1, number.replace("+", "") + "@s.whatsapp.net");
        profile.put(Data.DATA2, "WhatsApp");
        profile.put(Data.DATA3, "Message " + number);
        resolver().insert(Data.CONTENT_URI, profile);
    }

    /**
     * Adds a call-log row (type: CallLog.Calls.INCOMING_TYPE / OUTGOING_TYPE / MISSED_TYPE / REJECTED_TYPE, date in
     * ms, duration in s) and returns its _ID; like the phone, it caches the contact's name (when name is null),
     * number type, label and photo id.
     */
    public static long addCall(String number, int type, long date, long duration, String name) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        Cursor c = resolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE,
                        ContactsContract.PhoneLookup.LABEL, ContactsContract.PhoneLookup.PHOTO_ID}, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                v.put(CallLog.Calls.CACHED_NAME, name != null ? name : c.getString(0));
                v.put(CallLog.Calls.CACHED_NUMBER_TYPE, c.getInt(1));
                v.put(CallLog.Calls.CACHED_NUMBER_LABEL, c.getString(2));
                v.put(CallLog.Calls.CACHED_PHOTO_ID, c.isNull(3) ? 0 : c.getLong(3));
            } else {
                v.put(CallLog.Calls.CACHED_NAME, name);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        long id = ContentUris.parseId(resolver().insert(CallLog.Calls.CONTENT_URI, v));
        syncLastOutgoingCall();
        return id;
    }

    /**
     * Robolectric answers CallLog.Calls.getLastOutgoingCall from a value of its own: this sets it to the newest
     * outgoing number in the call log ("" when none), as the phone would answer. addCall calls it.
     */
    public static void syncLastOutgoingCall() {
        Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER},
                CallLog.Calls.TYPE + " = ?", new String[]{String.valueOf(CallLog.Calls.OUTGOING_TYPE)},
                CallLog.Calls.DEFAULT_SORT_ORDER);
        try {
            ShadowCallLogCalls.setLastOutgoingCall(c.moveToFirst() ? c.getString(0) : "");
        } finally {
            c.close();
        }
    }

    /** Number of rows in the call log. */
    public static int callCount() {
        Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static String string(Uri uri, String column) {
        Cursor c = resolver().query(uri, new String[]{column}, null, null, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** A contact being put together: name, numbers, email, starred, photo. */
    public static final class ContactBuilder {
        private final String name;
        private final List<String> numbers = new ArrayList<>();
        private final List<Integer> types = new ArrayList<>();
        private String email;
        private boolean starred;
        private byte[] photo;

        private ContactBuilder(String name) {
            this.name = name;
        }

        /** Adds a number with its Phone.TYPE_* type. */
        public ContactBuilder phone(String number, int type) {
            numbers.add(number);
            types.add(type);
            return this;
        }

        /** Sets a home email address. */
        public ContactBuilder email(String address) {
            email = address;
            return this;
        }

        /** Marks the contact as a favourite. */
        public ContactBuilder starred() {
            starred = true;
            return this;
        }

        /** Sets the contact photo (image bytes, e.g. a PNG). */
        public ContactBuilder photo(byte[] bytes) {
            photo = bytes;
            return this;
        }

        /** Inserts the raw contact and its rows, as a contacts app does, and returns the contact id. */
        public long add() {
            ContentResolver cr = resolver();
            ContentValues raw = new ContentValues();
            raw.putNull(RawContacts.ACCOUNT_TYPE);
            raw.putNull(RawContacts.ACCOUNT_NAME);
            long rawId = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, raw));

            ContentValues row = new ContentValues();
            row.put(Data.RAW_CONTACT_ID, rawId);
            row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            row.put(StructuredName.DISPLAY_NAME, name);
            cr.insert(Data.CONTENT_URI, row);
            for (int i = 0; i < numbers.size(); i++) {
                row = new ContentValues();
                row.put(Data.RAW_CONTACT_ID, rawId);
                row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                row.put(Phone.NUMBER, numbers.get(i));
                row.put(Phone.TYPE, types.get(i));
                cr.insert(Data.CONTENT_URI, row);
            }
            if (email != null) {
                row = new ContentValues();
                row.put(Data.RAW_CONTACT_ID, rawId);
                row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                row.put(Email.ADDRESS, email);
                row.put(Email.TYPE, Email.TYPE_HOME);
                cr.insert(Data.CONTENT_URI, row);
            }
            if (photo != null) {
                row = new ContentValues();
                row.put(Data.RAW_CONTACT_ID, rawId);
                row.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                row.put(Photo.PHOTO, photo);
                cr.insert(Data.CONTENT_URI, row);
            }
            long contactId = Long.parseLong(string(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                    RawContacts.CONTACT_ID));
            if (starred) {
                ContentValues star = new ContentValues();
                star.put(ContactsContract.Contacts.STARRED, 1);
                cr.update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), star, null, null);
            }
            return contactId;
        }
    }
}
