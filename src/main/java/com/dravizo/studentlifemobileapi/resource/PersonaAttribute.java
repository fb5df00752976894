/*
 * Parses a persona attribute from JSON: its value type, texts, the list of selectable choices and
 * the user's current value or values. Choices are reduced to their text strings. user_values keeps
 * its JSON shape: it becomes a List<String> when the server sends an array, and otherwise a
 * String. Callers pick the cast by checking the runtime type of user_values.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonaAttribute extends AbstractResource{

	/**
	 * The four value types are the numbers expected in value_type.
	 */
	public static final int VALUE_TYPE_ARBITRARY_STRING_TEXT_ENTRY = 1;
	public static final int VALUE_TYPE_SINGLE_CHOICE_FROM_SELECTION = 2;
	public static final int VALUE_TYPE_MULTIPLE_CHOICES_WITHOUT_RANK_FROM_SELECTION = 3;
	public static final int VALUE_TYPE_MULTIPLE_CHOICES_WITH_RANK_FROM_SELECTION = 4;
	
	
	public final int id;
	
	public final int value_type;
	@NonNull
	public final String title;
	@NonNull
	public final String display_text;
	@NonNull
	public final String hint_text;
	@NonNull
	public final List<String> choices;
	
	/**
	 * Holds either a List<String> or a String depending on the JSON. It is declared as Object for
	 * that reason.
	 */
	@NonNull
	public final Object user_values;
	
	public PersonaAttribute(JSONObject json_object) throws JSONException {
		this.id = json_object.getInt("id");
		this.value_type = json_object.getInt("value_type");
		this.title = json_object.getString("title");
		this.display_text = json_object.getString("display_text");
		this.hint_text = json_object.getString("hint_text");
		
		// Takes only the "text" key of each choice object. An entry without "text" throws
		// JSONException.
		List<JSONObject> choices_json_objects = Utils.getJSONObjectsArray(json_object, "choices");
		this.choices = new ArrayList<>();
		for(JSONObject choice_json_object : choices_json_objects){
			this.choices.add(choice_json_object.getString("text"));
		}
		
		
		// get throws when user_values is absent. For a JSON null, the else branch stores the
		// string "null", because JSONObject.NULL.toString() returns it.
		Object user_values_raw = json_object.get("user_values");
		if(user_values_raw instanceof JSONArray){
			List<String> values = new ArrayList<>();
			JSONArray user_values_raw_json_array = (JSONArray)user_values_raw;
			for(int i = 0; i < user_values_raw_json_array.length(); i++){
				// getString converts numbers or booleans in the array to their string form. For
				// example, [1, "a"] becomes ["1", "a"].
				values.add(user_values_raw_json_array.getString(i));
			}
			this.user_values = values;
		}
		else{
			this.user_values = user_values_raw.toString();
		}
	}
}
