/*
 * Stores an AcademicAccount in a shared-preference string as JSON and parses it back on read,
 * overriding the read and write hooks of PrefFilePropertie with the file, key and default given to
 * the constructor.
 */
package com.dravizo.controller.service.academicaccount;

import android.content.Context;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.pref.PrefFilePropertie;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import org.json.JSONException;

class AcademicAccountPrefFileProperty extends PrefFilePropertie<AcademicAccount>{

	AcademicAccountPrefFileProperty(Context context, String preferenceFileName, String preferenceKey, AcademicAccount defaultValue) {
		super(context, preferenceFileName, preferenceKey, defaultValue);
	}

	/*
	 *  stored in a JSON String encoded into an Android Preference String
 	 */
	@Override
	protected AcademicAccount readValue(Context context, String preferenceFileName, String preferenceKey, AcademicAccount defaultValue) {
		
		//read the data as an encoded JSON String
		String value = AndroidUtils.getSharedPreferenceString(context, preferenceFileName, preferenceKey, null);
		
		if(Utils.isStringNullOrEmpty(value) == false){
			try {
				AcademicAccount result = ResourceFactory.createResourceFromJSON(AcademicAccount.class, value);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		return defaultValue;
	}

	@Override
	protected void writeValue(Context context, String preferenceFileName, String preferenceKey, AcademicAccount value) {
		
		// A null account is written as an empty string, which readValue treats like a missing key
		// and maps back to the default.
		String rawValue = "";
		if(value != null){
			rawValue  = value.toJSONString();
		}
		
		//store into an Android Preference String after encoding in a JSON String
		AndroidUtils.writeStringSharedPreference(context, preferenceFileName, preferenceKey, rawValue); 
	}
	
}
