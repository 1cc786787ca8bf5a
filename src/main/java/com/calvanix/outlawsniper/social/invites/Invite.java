/*
 * Splits a comma-separated recipient list into e-mail addresses (any item containing "@") and
 * phone numbers (every other item), then hands them to EMAIL_Messenger and SMS_Messenger. It also
 * looks up address-book contacts whose names match a prefix. The lookup runs a filter query, reads
 * each match's structured name, and then uses getContactPhoneAndEmail to fetch one phone number or
 * e-mail address. Results come back as AddressbookContact values.
 */
package com.calvanix.outlawsniper.social.invites;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.exceptions.StopDebugException;

import java.util.ArrayList;

public class Invite 
{
	static String TAG = "Invite";

	/** 
	 * sends comma separated list of email addresses and/or phone numbers
	 * 
	 * @param list
	 * @param message
	 * @param activity
	 * @param app
	 */
	public static boolean sendMessageToList(String list, String message, MainActivity activity, AppState app) {
		MLog.i(TAG, "sending to list: " + list + " the message: " + message);

		String emailListAsCommaSeperatedString = getCommaSeparatedEmailList(list);
		String[]smsList = getSmsArrayList(list);
		boolean success = false;
		
		// Null means no item contained "@", so no e-mail request is sent.
		if (emailListAsCommaSeperatedString != null) {
			EMAIL_Messenger.sendEmailInvites(emailListAsCommaSeperatedString, activity.getString(R.string.check_out_this_game_called_outlaw), message, app);
		}

		// getSmsArrayList returns an array, possibly empty, but never null; with an empty array
		// sendSMSInvites sends nothing and reports true.
		if (smsList != null) {
			success = SMS_Messenger.sendSMSInvites(smsList,message,activity, app);
		}

		// Only the SMS outcome is returned; the e-mail request finishes later and its result is
		// only logged.
		return success;
	}

	public static String[] getSmsArrayList(String list) {
		// Items are not trimmed here, and an empty item between two commas counts as a phone
		// number because it lacks "@".
		String[]arrayList = list.split(",");
		ArrayList<String> smsList = new ArrayList<String>();
		for (int i = 0; i < arrayList.length; i++) 
		{
			String item = arrayList[i];
			if (isSMS(item)) 
			{
				smsList.add(item);				
			}
		}
		return smsList.toArray(new String[smsList.size()]);
	}

	public static String getCommaSeparatedEmailList(String list) {
		String[]arrayList = list.split(",");
		ArrayList<String> emailList = new ArrayList<String>();
		for (int i = 0; i < arrayList.length; i++) 
		{
			String item = arrayList[i];
			if (isEmail(item)) 
			{
				emailList.add(item);				
			}
		}
		// Returns null rather than an empty string when no item contains "@".
		return convertArrayListIntoCommaSeparatedList(emailList);
	}

	static String convertArrayListIntoCommaSeparatedList(ArrayList <String> array) {
		String ret = null;
		// Null or empty input yields null; ["a","b"] yields "a,b" with no trailing comma.
		if (array != null && array.size() != 0) {
			ret = "";
			for (int i=0;i<array.size();i++) {
				ret += array.get(i);
				if (i+1 != array.size()) {
					ret = ret + ",";
				}
			}
		}
		return ret;
	}

	public static boolean isEmail(String search) {
		return (search.contains("@"));
	}

	public static boolean isSMS(String search) {
		return (!isEmail(search));
	}

	public static AddressbookContact [] searchForContactsThatStartWithString(String searchName, MainActivity activity) {
		MLog.e(TAG, "finish contact list");
		AddressbookContact []ret;
		try {
			// The filter URI matches contacts by name against searchName; each matching row
			// supplies the contact id used by the data queries below.
			Uri lkup = Uri.withAppendedPath(
			    ContactsContract.Contacts.CONTENT_FILTER_URI, searchName);
			ContentResolver cr = activity.getContentResolver();
			Cursor idCursor = cr.query(lkup , null, null, null, null);

			ArrayList<AddressbookContact> contactArray = new ArrayList<AddressbookContact>();

			try {
			while (idCursor.moveToNext()) {            
				

			    String id = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Data._ID));
			    String key = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
			    String name = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			    MLog.d(TAG, "search: "+ id + " key: " + key + " name: " + name);
			    
			    AddressbookContact contact = new AddressbookContact();

			    // Selects only this contact's structured-name data rows.
			    String nameWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			    String[] nameWhereParams = new String[]{id, 
			        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
			    Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, 
			    null, nameWhere, nameWhereParams, null); 
			    try {
			    while (nameCur.moveToNext()) {
			        contact.firstName =  nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
			        contact.lastName =  nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			        String idName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID));
			        String contactidName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
			        MLog.i(TAG, "(id:" + id +") (fn:" +contact.firstName + ")(ln:" + contact.lastName +")(rid:"+idName+")(cid:" + contactidName+")");
			        
			        // The first name row with a non-empty given or family name wins. Its nulls
			        // become empty strings and the loop breaks, so each contact is added at most
			        // once, and contacts without such a row are left out.
			        if ((contact.firstName != null && contact.firstName.length() > 0) || (contact.lastName != null && contact.lastName.length() > 0)) {
			        	if (contact.firstName == null) contact.firstName = "";
			        	if (contact.lastName == null) contact.lastName = "";
			        	MLog.i(TAG, "contact before: " + contact.toString());
			        	contact = getContactPhoneAndEmail(id, contact, activity);
			        	contactArray.add(contact);
			        	MLog.i(TAG, "contact after: " + contact.toString());
	 		        	break;
			        }
			    }
			    } finally {
			        if (nameCur != null) nameCur.close();
			    }
			   
			}
			
			
			} finally {
				if (idCursor != null) idCursor.close();
			}
			ret = contactArray.toArray(new AddressbookContact[contactArray.size()]);

		} catch (Exception e) {
			// Any failure during the lookup returns an empty array rather than a partial result.
			StopDebugException.error("error getting contact", e);
			ret = new AddressbookContact[0];
		}
		return ret;
	}


	/** takes the first usable phone number of the contact, otherwise its first e-mail address */ 
	public static AddressbookContact getContactPhoneAndEmail(String contactId, AddressbookContact contact, MainActivity activity) {
		ContentResolver cr = activity.getContentResolver();
		String phone = null;
		String emailContact = null;
		boolean noNumbersFound = true;
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		while (phones.moveToNext())
		{
		    phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
		    // A number is taken only if it has at least 7 characters and the device has telephony;
		    // on a device without telephony no number is ever taken, so the search falls through
		    // to e-mail.
		    if (phone != null && phone.length() >= 7 && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
		    {
		    	contact.phone = phone;
		    	phones.close();
		    	return contact;
		    }
		}
		phones.close();
		// Reached whenever no phone number was accepted.
		if (noNumbersFound) {
			Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null, 
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null); 
					while (emails.moveToNext()) 
					{ 
					  emailContact = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)); 
					  int type = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					  // The first address containing "@" is used; otherwise the contact comes back
					  // with phone and email still at their defaults.
					  if (emailContact != null && emailContact.contains("@")) {
					  	contact.email = emailContact;
					  	emails.close();
					  	return contact;
					  }
					} 
				emails.close(); 
		}
		
		return contact;
	}

	public static class AddressbookContact {
		public AddressbookContact() {}
		/**
		 * The fields default to empty strings, so unset values print as empty text in toString.
		 */
		public String firstName = "";
		public String lastName = "";
		public String phone = "";
		public String email = "";
		
		@Override
		public String toString() {
			return firstName + ", " + lastName + ", " + phone + ", " + email;
		}
	}
}
