/*
 * Binds CallLogEntry items for CallHistory into history_item rows showing the number, a call-type
 * icon and a line "label,day time". The icon is chosen by comparing TYPE, stored as text, with the
 * CallLog.Calls constants. The label comes from CACHED_NUMBER_TYPE and falls back to "Mobile". The
 * day is found by passing the call date and today through "dd-MM-yyyy" and then through
 * daysBetween, which uses getDatePart to cut both dates to local midnight before counting.
 */
package universal.technology.tool.xcallerscreen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.CallLogEntry;
import universal.technology.tool.xcallerscreen.helpers.Util;
import universal.technology.tool.xcallerscreen.other.CallHistory;

public class Customlistadapter extends BaseAdapter {
	ArrayList<CallLogEntry> _Alllist = new ArrayList<CallLogEntry>();
	LayoutInflater inflater;
	Context _context;

	public Customlistadapter(CallHistory callHistory,
			ArrayList<CallLogEntry> callLogEntries) {

		_Alllist = callLogEntries;
		// CallHistory serves as the Context for the inflater and the resources.
		_context = callHistory;
		 inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return _Alllist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class Holder
	{
		TextView number,txt_type_date;
		ImageView img_type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		
		// A new row is inflated on every call and convertView is ignored; the holder goes into the
		// tag but is not read back here.
		Holder holder =new Holder();
		View rowView;
				rowView  = inflater.inflate(R.layout.history_item, null);
		
		holder.number=(TextView)rowView.findViewById(R.id.txt_number);
		holder.txt_type_date=(TextView)rowView.findViewById(R.id.txt_type_date);
		holder.img_type=(ImageView)rowView.findViewById(R.id.img_type);
		holder.number.setText(_Alllist.get(position).getNUMBER());
		rowView.setTag(holder);
		
		String gettype = _Alllist.get(position).getTYPE();
		// The constants are compared as decimal strings, for example "1" for incoming, "2" for
		// outgoing and "3" for missed.
		if (gettype.equals(CallLog.Calls.INCOMING_TYPE+""))
		{
			holder.img_type.setImageResource(R.drawable.ic_list_incoming);
		}
		
		 else if(gettype.equals(CallLog.Calls.OUTGOING_TYPE+""))
		{
			holder.img_type.setImageResource(R.drawable.ic_list_outgoing);
		}
		 else if(gettype.equals(CallLog.Calls.MISSED_TYPE+""))
			{
				holder.img_type.setImageResource(R.drawable.ic_missedcall);
			}
		 else
		 {
			 holder.img_type.setImageResource(R.drawable.ic_list_incoming);
		 }
		
		String typeLabel="";
        try {

        	// CACHED_NUMBER_TYPE is parsed to an int and mapped to the platform's phone-type
        	// label; a null or non-numeric value goes to the catch.
        	typeLabel=_context.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(Integer.parseInt(_Alllist.get(position).getCACHED_NUMBER_TYPE())));
        } catch (Exception e) {
        	typeLabel="Mobile";
        }
        Calendar myCalendar_1 = Calendar.getInstance();
        // DATE must be epoch milliseconds in text; a non-numeric value throws here, with nothing
        // to catch it.
        long timem=Long.parseLong(_Alllist.get(position).getDATE());
        // 12-hour time, for example "03:07 PM".
        SimpleDateFormat tim = new SimpleDateFormat("hh:mm a");
        String time=tim.format(new Date(timem));

        SimpleDateFormat myFormat_1 = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String strDate = myFormat_1.format(new Date(timem));
		sdf.format(new Date(timem));
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
		
        String strDate1 = sdf1.format(myCalendar_1.getTime());
        
        Date date2 = new Date();
		Date date1 = new Date();
		try {
			date1 = sdf1.parse(strDate1);
			try {
				date2 = sdf1.parse(strDate);
				// 0 days shows "Today" and 1 shows "Yesterday"; anything older shows only the
				// weekday name, so a call from 9 days back reads like "Monday".
				long days=Customlistadapter.daysBetween(date2,date1);
				if(days==0)
				{
					strDate="Today";
				}
				else
				{
					if(days==1)
					{
						strDate="Yesterday";
					}
					else
					{
						SimpleDateFormat date = new SimpleDateFormat("EEEE");
						strDate = date.format(new Date(timem));
					}
				}
				// The result reads like "Mobile,Today 03:07 PM".
				holder.txt_type_date.setText(typeLabel+","+strDate+" "+time);
				
				
				holder.number.setTextColor(Color.parseColor("#4A4A4A"));
				holder.txt_type_date.setTextColor(Color.parseColor("#C3C1C1"));
				
			} catch (ParseException e) {
				e.printStackTrace();
				
				long days=Customlistadapter.daysBetween(date2,date1);
				if(days!=0)
				{
					strDate="Today";
				}
				else
				{
					if(days==1)
					{
						SimpleDateFormat date = new SimpleDateFormat("EEEE");
						strDate = date.format(new Date(timem));
					}
					else
					{
						strDate="Yesterday";
					}
				}
				holder.txt_type_date.setText(typeLabel+","+strDate+" "+time);
				holder.number.setTextColor(Color.parseColor("#4A4A4A"));
				holder.txt_type_date.setTextColor(Color.parseColor("#C3C1C1"));
				
			}
		} catch (ParseException e) {
			e.printStackTrace();
			
			
			long days=Customlistadapter.daysBetween(date2,date1);
			if(days!=0)
			{
				strDate="Today";
			}
			else
			{
				if(days==1)
				{
					strDate="Yesterday";
				}
				else
				{
					SimpleDateFormat date = new SimpleDateFormat("EEEE");
					strDate = date.format(new Date(timem));
				}
			}
			holder.txt_type_date.setText(typeLabel+","+strDate+" "+time);
			holder.number.setTextColor(Color.parseColor("#4A4A4A"));
			holder.txt_type_date.setTextColor(Color.parseColor("#C3C1C1"));
			
		}
		
		return rowView;
	}
	 private Bitmap getdrawables(String color,int img_id) {
		 
		  
		return Util.changeImageColor(Util.convertDrawableToBitmap(_context.getResources().getDrawable(img_id)),Color.parseColor(color));
	 }

	
	 /**
	  * Uses the default time zone, so "midnight" is local midnight.
	  */
	 public static Calendar getDatePart(Date date){
		    Calendar cal = Calendar.getInstance();       // get calendar instance
		    cal.setTime(date);                           // set cal to date
		    cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
		    cal.set(Calendar.MINUTE, 0);                 // set minute in hour
		    cal.set(Calendar.SECOND, 0);                 // set second in minute
		    cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second
		    return cal
		    ;// return the date part
		}
	 /**
	  * Counts calendar days by stepping start forward one day until it is no longer before end.
	  * For example, the 10th at 23:00 to the 12th at 01:00 gives 2. When start is on or after end,
	  * the result is 0, and the loop runs once for each day between the dates.
	  */
	 public static long daysBetween(Date startDate, Date endDate) {
		    Calendar sDate = getDatePart(startDate);
		    Calendar eDate = getDatePart(endDate);

		    long daysBetween = 0;
		    while (sDate.before(eDate)) {
		        sDate.add(Calendar.DAY_OF_MONTH, 1);
		        daysBetween++;
		    }
		    return daysBetween;
		}
}
