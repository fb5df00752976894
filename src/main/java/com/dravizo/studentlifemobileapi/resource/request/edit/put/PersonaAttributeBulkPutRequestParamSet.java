package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.List;

/**
 * Bulk put of persona attributes: one put request param set is added per persona attribute
 */
public class PersonaAttributeBulkPutRequestParamSet extends AbstractBulkPutRequestParamSet<PersonaAttribute> {
	

	/**
	 * One entry of the bulk request. Both user_values params share the field name "user_values",
	 * and each entry sets only one of them, depending on the value type.
	 */
	private static class PersonaAttributePutRequestParamSet extends AbstractPutRequestParamSet<PersonaAttribute> {
		
		final HTTPRequestEditIntegerParam persona_attribute_id = new HTTPRequestEditIntegerParam("persona_attribute_id");
		
		final HTTPRequestEditStringParam user_values_str = new HTTPRequestEditStringParam("user_values");
		final HTTPRequestEditArrayParam user_values_array = new HTTPRequestEditArrayParam("user_values");
		
		PersonaAttributePutRequestParamSet() {
			
		}

		@Override
		protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> editParams) {
			editParams.add(this.persona_attribute_id);
			editParams.add(this.user_values_str);
			editParams.add(this.user_values_array);
		}
	}
	
	
	
	
	/**
	 * @param personaAttributeIntPairList Each entry represent a persona attribute consisting of a 
	 * 		pair containing the ID of the persona attribute and the new value.
	 */	
	public PersonaAttributeBulkPutRequestParamSet(List<Tuple2NN<Integer, Object>> personaAttributeIntPairList) {
		// An empty list produces a bulk request with no param sets.
		for (Tuple2NN<Integer, Object> personaAttribute : personaAttributeIntPairList) {
			PersonaAttributePutRequestParamSet paramSet = new PersonaAttributePutRequestParamSet();
			paramSet.persona_attribute_id.setValue(personaAttribute.get1());
			// Booleans are not supported and are skipped, pass them as Integer
			Object personaValue = personaAttribute.get2();
			boolean addParams = true;
			// Integers are sent as their decimal string, e.g. 5 becomes "5".
			if (personaValue instanceof Integer) {
				paramSet.user_values_str.setValue(personaValue.toString());
			} else if (personaValue instanceof String) {
				paramSet.user_values_str.setValue((String)personaValue);
			} else if (personaValue instanceof List<?>) {
				PrimitiveObjectsArray arr = new PrimitiveObjectsArray((List<?>)personaValue);
				paramSet.user_values_array.setValue(arr);
			} else {
				// Unknown Object in the list of persona values, don't add the value
				addParams = false;
			}
			// Entries with an unsupported value type, such as Boolean, are dropped without any
			// error.
			if (addParams) {
				this.addParamSet(paramSet);
			}
		}
	}
}
