/*
 * Lists the contacts that are starred and have a phone number in a swipe list, and places a call
 * when a row is tapped. On dual-SIM devices with the second SIM ready, a tap first shows a
 * blurred-background sheet to pick the SIM. A swipe offers Delete, which unstars the contact in
 * the contacts provider and reloads the list. onResume runs main() every time, which rebinds
 * views, reloads contacts and reattaches listeners, so changes made on other screens show up on
 * return. getContactPhone passes the number and type label back to getFavoriteContacts through the
 * shared fields _phone and _tp.
 */
package universal.technology.tool.xcallerscreen.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Adapter_favorite_data;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.other.AddToFavourite;
import universal.technology.tool.xcallerscreen.other.TelephonyInfo;

public class Favorites extends Fragment implements View.OnClickListener {
    /**
     * Set to the fragment on each main() run, so it is null until the first resume; other code
     * reaches referesh() through it.
     */
    private static Favorites _mInstance;
    RelativeLayout _Rel_main,_Rel_root,_Rel_helper;
    ImageView _IMG_add;
    Adapter_favorite_data _adap;
    TextView _Text_nofav,_Text_allcon;
    private SwipeMenuListView _mListView;
    SwipeMenuCreator _creator;
    /**
     * Outputs of getContactPhone, read right after it returns; each keeps its last value until
     * overwritten.
     */
    String   _phone,_tp;
    /**
     * One map per row, with keys id, name, number, type and img; its order matches the list
     * positions used by the swipe menu.
     */
    ArrayList<HashMap<String, String>> _contacts = new ArrayList<HashMap<String, String>>();
    Typeface _ios;
    View rootView;
    View _view_setting;
    /**
     * Labels for the SIM picker sheet, one per slot; filled from the carrier names on a dual-SIM
     * tap, or set to "SIM 1" and "SIM 2".
     */
    String[] _SIM_NAME=new String[2];

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // View lookups wait until main() on resume; here the layout is only inflated and kept in
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        return rootView;
    }



    @Override
    public void onResume() {
        // main() runs before super.onResume and on every resume, so the list is rebuilt from the
        // provider each time the fragment returns.
        main();
        super.onResume();
    }

    /**
     * Returns null if no Favorites has been resumed yet.
     */
    public static Favorites getInstance() { return _mInstance; }


    private void main() {
        // Initialise variables
        _mInstance=this;
        _ios = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueLTStd-Lt-large-less-greater.otf");
        _IMG_add = (ImageView) rootView.findViewById(R.id.add);
        _Text_nofav = (TextView) rootView.findViewById(R.id.nofav);
        _Text_allcon = (TextView) rootView.findViewById(R.id.allcon);
        _Text_nofav.setTypeface(_ios);
        _mListView = (SwipeMenuListView) rootView.findViewById(R.id.listView);
        _Rel_main= (RelativeLayout) rootView.findViewById(R.id.main);
        _Rel_root= (RelativeLayout) rootView.findViewById(R.id.lyout_root);
        _Rel_helper= (RelativeLayout) rootView.findViewById(R.id.lyout_helper);
        _view_setting=rootView.findViewById(R.id.view_setting);
         // Get Favorites Contacts

        _contacts.clear();
        // _contacts is cleared just above because getFavoriteContacts appends, and main() runs on
        // every resume; without the clear, rows would repeat.
        getFavoriteContacts();


        _mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The number is taken from the row's text view, not from _contacts.
                final TextView mob=(TextView) view.findViewById(R.id.mob);
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
                try {
                    // Shows the SIM sheet only when the device is dual-SIM and SIM 2 is ready;
                    // otherwise it calls directly on SIM 1, or shows a toast if SIM 1 is not
                    // ready.
                    boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
                    if (telephonyInfo.isDualSIM() && isSIM2Ready) {
                        try {
                            List<SubscriptionInfo> subscriptionInfoList = null;
                            // SubscriptionManager exists only from API 22. Below that the list
                            // stays null, and the SIM sheet keeps the names it already holds.
                            if (Build.VERSION.SDK_INT >= 22)
                                subscriptionInfoList = ((SubscriptionManager) getActivity().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).getActiveSubscriptionInfoList();
                            if (subscriptionInfoList != null && subscriptionInfoList.size() > 0)
                            {
                                // _SIM_NAME has exactly two slots. Entry i becomes "SIM " + (i +
                                // 1) + " " + carrier, e.g. "SIM 1 <carrier>". A third subscription
                                // throws ArrayIndexOutOfBoundsException, which the catch below
                                // handles by using plain "SIM 1"/"SIM 2" and still offering them.
                                for (int i = 0; i < subscriptionInfoList.size(); i++) {
                                    SubscriptionInfo subscriptionInfo = subscriptionInfoList.get(i);
                                    if (Build.VERSION.SDK_INT >= 22)
                                        Log.i("carrierName", "" + subscriptionInfo.getCarrierName().toString());
                                    if (Build.VERSION.SDK_INT >= 22)
                                        Log.i("mobileNo", "" + subscriptionInfo.getNumber());
                                    if (Build.VERSION.SDK_INT >= 22)
                                        _SIM_NAME[i]="SIM "+(1+i)+" "+subscriptionInfo.getCarrierName().toString();
                                }
                            }
                            // Only shows the sheet; the call is placed later, in makecall, when
                            // the user picks a slot.
                            ActionSheetDialog_call(mob.getText().toString());
                        }


                        catch(Exception e)
                        {
                            _SIM_NAME[0]= "SIM 1";
                            _SIM_NAME[1]= "SIM 2";
                            ActionSheetDialog_call(mob.getText().toString());

                        }
                    } else {
                        if (telephonyInfo.isSIM1Ready()) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            String encodedNumber = Uri.encode(mob.getText().toString());
                            // Uri.encode keeps symbols intact inside the tel: URI, e.g. "*31#"
                            // becomes "*31%23" and "+1 5" becomes "%2B1%205".
                            callIntent.setData(Uri.parse("tel:" + encodedNumber));
                            // Without CALL_PHONE it asks for the permission with request code 1
                            // and places no call; the user has to tap again after granting.
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                            } else {
                                startActivity(callIntent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "Mobile network not available", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception from the telephony checks ends up here: it logs it and then
                    // tries a direct SIM 1 call without the permission check.
                    Log.e("errrr",""+e);
                    boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
                    if (isSIM1Ready) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        String encodedNumber = Uri.encode(mob.getText().toString());
                        callIntent.setData(Uri.parse("tel:" + encodedNumber));
                        startActivity(callIntent);
                    } else {
                        Toast.makeText(getActivity(),"Mobile network not available", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
        // creating menu list
        _creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor(Themehelper.delete_text_color[0])));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        _mListView.setMenuCreator(_creator);


        _mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                Log.e("clicked"," "+position);
                // The map is read before the removal, because position refers to the row as it was
                // before the list shrinks.
                HashMap<String, String> map = _contacts.get(position);
                Log.e("map",""+map);
                switch (index) {
                    case 0:
                        // delete
                        _contacts.remove(position);
                        // The row disappears at once, before the provider update.
                        _adap.notifyDataSetChanged();
                        // remove contact from favorites
                        ContentValues values = new ContentValues(); //build android contentvalues object
                        String[] id=new String[]{map.get("id")}; //request the object id
                        values.put(ContactsContract.Contacts.STARRED, 0); //insert 1 for enabling favorite and 0 far disabling
                        // Setting STARRED to 0 on the contact's _ID unstars it in the system
                        // contacts; the reload after it rebuilds the list and the adapter from the
                        // provider.
                        getActivity().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,values,ContactsContract.Contacts._ID+"= ?",id);
                        _contacts.clear();
                        getFavoriteContacts();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        // Click event for add Button
        _IMG_add.setOnClickListener(this);
        // Applied after the view lookups, because it colours the fields found above.
        setdialertheme();
    }

    private void ActionSheetDialog_call(final String mob) {
        // Entries are still null when the subscription list was empty, or on API below 22 with no
        // earlier fill, so both get default labels.
        if(_SIM_NAME[0]==null || _SIM_NAME[1]==null)
        {
            _SIM_NAME[0]= "SIM 1";  _SIM_NAME[1]= "SIM 2";
        }
        // Blurs the whole window behind the sheet at radius 25 with sampling 2; the dismiss
        // listener removes it, whether the user picks a SIM, taps Cancel or closes the sheet
        // another way.
        Blurry.with(getActivity()).radius(25).sampling(2).onto((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
        final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity(), _SIM_NAME, _Rel_root);
        actionSheetDialog.isTitleShow(false).show();
        actionSheetDialog.cancelText("Cancel");
        actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet position doubles as the SIM slot: 0 for the first entry, 1 for the
                // second.
                makecall(position,mob);
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Blurry.delete((ViewGroup) getActivity().getWindow().getDecorView().getRootView());
            }
        });
    }

    private void makecall(int slot,String mob) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Passes the chosen slot as an intent extra; the number is encoded the same way as on the
        // single-SIM path.
        callIntent.putExtra("com.android.phone.extra.slot", slot);
        String encodedNumber = Uri.encode(mob);
        callIntent.setData(Uri.parse("tel:" + encodedNumber));
        // Same permission check as the single-SIM path: if the permission is missing, it is
        // requested and no call starts.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            startActivity(callIntent);
        }
    }

    /**
     * Only the first phone row of the contact is read. It sets _phone and _tp as side effects and
     * returns the number, or null when the contact has no phone rows, in which case both fields
     * keep their old values.
     */
    private String getContactPhone(String contact_id) {
        String phone = null;
        Cursor cphones = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contact_id}, null);
        if (cphones.moveToFirst()) {
            _phone = cphones.getString(cphones
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            int tp = cphones.getInt(cphones
                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
            // Turns the numeric type into a localized label, e.g. TYPE_MOBILE (2) gives the
            // "Mobile" string resource.
            _tp=getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(tp));
            if (_phone != null) {
                phone = _phone;
            }
        }
        // Closed on every path, because the cursor is not managed by the activity, unlike the one
        // in getFavoriteContacts.
        cphones.close(); //ALL cursors should be closed when not needed.
        return phone;
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates, e.g. 90dp at density
     * 2.625 is 236.25, which becomes 236.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    private void setdialertheme() {
        _Text_allcon.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _Rel_main.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Rel_root.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        _Rel_helper.setBackgroundColor(Color.TRANSPARENT);
        // The add icon is turned into a bitmap and recoloured with the theme's icon colour, so it
        // follows the theme.
        _IMG_add.setImageBitmap(Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.drawable.add)), Color.parseColor(Themehelper.info_icon_color[0])));
    }

    /**
     * Queries starred contacts sorted by display name with localized collation, and adds a map for
     * each one with a phone number. managedQuery ties the cursor to the activity, so it is not
     * closed here. The method appends to _contacts, so callers clear the list first, and it ends
     * by rebinding the adapter.
     */
    public void getFavoriteContacts(){
        Cursor people = getActivity().managedQuery(ContactsContract.Contacts.CONTENT_URI, new String[] {
                BaseColumns._ID,
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.PHOTO_URI
        }, ContactsContract.Contacts.STARRED + "='1'", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        while (people.moveToNext()) {
            // The try is per row, so a contact that throws is logged and skipped while the rest
            // still load.
            try {
                String ContactID = people.getString(people.getColumnIndex(ContactsContract.Contacts._ID));
            // The column is compared as the string "1"; a null value throws, and the catch below
            // skips that contact.
            if (people.getString(people.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
                String contactName = people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactimg = people.getString(people.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                // The return value is ignored; the map reads the number and type from the _phone
                // and _tp fields this call sets.
                getContactPhone(ContactID);
                // creating new HashMap
                HashMap<String, String> map = new HashMap<String,String>();
                // adding each child node to HashMap key => value
                map.put("id", ContactID);
                map.put("name", contactName);
                map.put("number", _phone);
                map.put("type", _tp);
                map.put("img", contactimg);
                // adding HashList to ArrayList
                _contacts.add(map);
            }
            }
            catch (Exception e)
            {
                Log.i(",",""+e);
            }
        }
        list();
    }

    public void list() {
        // A new adapter is built on each load instead of reusing the old one.
        _adap = new Adapter_favorite_data(_contacts, getActivity());
        _mListView.setAdapter(_adap);
        // With no favourites, the empty-state text is shown over the now empty list.
        if (_contacts.isEmpty()) {
            _Text_nofav.setVisibility(View.VISIBLE);

        } else {
            _Text_nofav.setVisibility(View.GONE);
        }
    }


    public void referesh(){
        // The empty-state text is hidden before the reload; list() shows it again if no favourites
        // remain.
        _contacts.clear();
        _Text_nofav.setVisibility(View.GONE);
        getFavoriteContacts();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.add){
            // Opens the picker screen with "for" set to "pickfav"; when the user comes back,
            // onResume reloads the list.
            Intent intent=new Intent(getActivity(),AddToFavourite.class);
            intent.putExtra("for","pickfav");
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    }


}
