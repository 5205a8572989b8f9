/*
 * Reads the device contacts into a list of maps keyed "phoneNumber" and "disPlayName", one per
 * contact with a phone number, keeping only that contact's first phone row. The outer cursor walks
 * all contacts, and for each one flagged HAS_PHONE_NUMBER a second query fetches its phone rows by
 * contact id. Meanwhile a text of names and first numbers, one line per contact, is built and
 * logged under "tel:".
 */
package cn.briberia.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneAddressUtils {
	public static List<HashMap<String, String>> getContact(Context context) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String strPhoneNumber = "";
		String strPhoneName = "";
		String strPhoneALL = "";
		Cursor cur = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur.moveToFirst()) {
			int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				// Get the contacts name
				String contactId = cur.getString(idColumn);
				String strContactName = cur.getString(displayNameColumn);
				strPhoneALL += strContactName;
				int phoneCount = cur
						.getInt(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					// Query and loop for every phone number of the contact
					Cursor phones = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
					// i counts this contact's phone rows so that only the first (i == 1) is kept;
					// later rows are read but ignored.
					int i = 0;
					if (phones.moveToFirst()) {
						do {
							i++;
							strPhoneNumber = phones
									.getString(phones.getColumnIndex("data1"));
							strPhoneName = strContactName;
							if (i == 1) {
								// strPhoneALL holds everything appended so far for all contacts,
								// so only the number test filters individual rows. An empty first
								// number drops the contact from the list.
								if(!strPhoneALL.equals("")
										&&!strPhoneNumber.equals("")){
									HashMap<String, String> addressValue = new HashMap<String, String>();
									addressValue.put("phoneNumber", strPhoneNumber);
									addressValue.put("disPlayName", strPhoneName);
									list.add(addressValue);
								}
								// 只记录第一个电话号码，用逗号隔开
								strPhoneALL += "," + strPhoneNumber;
							}
						} while (phones.moveToNext());
					}
					phones.close();
				}
				strPhoneALL += "\r\n";
			} while (cur.moveToNext());
		}
		// Each phone cursor is closed inside the loop and the contacts cursor here, once all rows
		// are read.
		cur.close();
		Log.d("tel:", strPhoneALL);

		return list;
	}
}
