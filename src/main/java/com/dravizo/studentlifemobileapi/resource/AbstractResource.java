package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.logs.OLLLogsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for server resources; serialization is done by reflection over the concrete class's own
 * declared fields, so field names become JSON keys.
 */
public abstract class AbstractResource {
	
	public AbstractResource(){}
	public AbstractResource(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}
	
	/**
	 * Does nothing with the JSON; subclasses read their own fields.
	 */
	public AbstractResource(JSONObject json){
		
	}
	
	/**
	 * Resource elements become JSON objects; any other element is put into the array as is.
	 */
	public static JSONArray resourceListToJSONArray(List<?> temp){
		JSONArray arr = new JSONArray();//result
		for(Object obj : temp){
			if(obj instanceof AbstractResource){
				AbstractResource abstractRes = (AbstractResource) obj;
				JSONObject json = toJSONObject(abstractRes);
				arr.put(json);
			}
			else{
				arr.put(obj);
			}
		}
		return arr;
	}
	
	private static JSONObject toJSONObject(AbstractResource res){
		JSONObject json = new JSONObject();
		
		// getDeclaredFields covers only the concrete class, not fields inherited from intermediate
		// superclasses.
		Field [] fields = res.getClass().getDeclaredFields();
		for(Field f : fields){
			if(Modifier.isStatic(f.getModifiers())){
				continue;
			}
			
			String key = f.getName();
			Class<?> fieldClass = f.getType();
			try {
				if(boolean.class.equals(fieldClass)){
					json.put(key, f.getBoolean(res));
				}
				else if(int.class.equals(fieldClass)){
					json.put(key, f.getInt(res));
				}
				else if(long.class.equals(fieldClass)){
					json.put(key, f.getLong(res));
				}
				else if(double.class.equals(fieldClass)){
					json.put(key, f.getDouble(res));
				}
				else if(Boolean.class.equals(fieldClass) || Integer.class.equals(fieldClass) || Long.class.equals(fieldClass) || Double.class.equals(fieldClass) || String.class.equals(fieldClass)){
					json.put(key, f.get(res));
				}
				else{
					Object value = f.get(res);
					if(value != null){
						if(value instanceof AbstractResource){
							AbstractResource resource = (AbstractResource) value;
							json.put(key, resource.toJSONObject());
						}
						else if((value instanceof JSONObject) || (value instanceof JSONArray)){
							json.put(key, value);
						}
						else{
							//any other field type is expected to be a list
							json.put(key, resourceListToJSONArray((List<?>) value));
						}
					}

				}
			} catch (Throwable e) {
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "Failed to read field: " + key, true);
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	private static String toString(Object objectToString) {
		StringBuilder result = new StringBuilder();

		// determine class name and fields
		Class<?> objectClass = objectToString.getClass();
		String className = objectClass.getName();
		Field [] fields = objectClass.getDeclaredFields();

		// print class name plus field names and values in XML-like format
		result.append("<");
		result.append(className);

		// iterate over all fields
		for (Field f : fields) {
			result.append(" ");
			result.append(f.getName());
			result.append("=");
			try {
				result.append(f.get(objectToString));

			} catch (Throwable e) {
				result.append("???");
			}
		}
		result.append(" />");

		return result.toString();
	}
	
	/**
	 * By default only compares the json representation. <br>
	 * Always return false if other is null or not an AbstractResource<br>
	 * <br>
	 * Subclasses may override this method but must still verify for the correct type and null
	 */
	@Override
	public boolean equals(Object other) {
		boolean equals = false;
		if ((other != null) && (other instanceof AbstractResource)) {
			AbstractResource otherObj = (AbstractResource) other;
			try{
				// Equality depends on JSON key order matching, so two equal resources of different
				// classes with the same fields compare equal.
				equals = toJSONString().equals(otherObj.toJSONString());
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return equals;
	}
	
	public final JSONObject toJSONObject() {
		return toJSONObject(this);
	}
	public final String toJSONString() {
		return toJSONObject().toString();
	}

	public final String toJSONString(int tabSize) throws JSONException {
		return toJSONObject().toString(tabSize);
	}
	
	/**
	 * This method reads all the fields of the current object and return them as text.
	 */
	@Override
	public String toString() {
		return toString(this);
	}
	
	public static abstract class AbstractSubResource extends AbstractResource {

		public AbstractSubResource() {
			super();
		}

		public AbstractSubResource(String jsonString) throws JSONException {
			super(jsonString);
		}

		public AbstractSubResource(JSONObject json) {
			super(json);
		}

	}
	
}
