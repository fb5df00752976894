/*
 * Maps one curriculum entry of a user from JSON, with the optional extra_info built into nested
 * types. Each scalar field is required and read with a throwing org.json getter. When extra_info
 * is present, its object is passed to UserCurriculumExtraInfo, which asks ResourceFactory to build
 * its three SubCurriculum lists. Each SubCurriculum reads a required name and a string array of
 * concentrations.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCurriculum extends AbstractResource {
	
	/**
	 * Single-letter codes for curriculum status. The constructor reads academic_status as a plain
	 * string and does not check it against these.
	 */
	public static final String CURRICULUM_STATUS_UNDERGRADUATE = "U";
	public static final String CURRICULUM_STATUS_POSTGRADUATE = "P";
	public static final String CURRICULUM_STATUS_GRADUATE = "G";
	
	/**
	 * Codes for the curriculum_type field, which is read as an int without range checking.
	 */
	public static final int CURRICULUM_TYPE_PRIMARY = 1;
	public static final int CURRICULUM_TYPE_SECONDARY = 2;
	
		public final int calendar_id;
		public final String name;
		public final String program_id;
		public final String faculty_name;
		public final String program_name;
		public final String degree_name;
		public final String academic_status;
		
		public final int year_of_study;
		public final int curriculum_type;
		
		@Nullable
		public final UserCurriculumExtraInfo extra_info;
		
		
		
		/**
		 * Groups three lists of the same SubCurriculum shape: departments, majors and minors. Each
		 * list is built by ResourceFactory from the key of the same name.
		 */
		public static final class UserCurriculumExtraInfo extends AbstractSubResource {
			@NonNull
			public final List<SubCurriculum> departments;
			
			@NonNull
			public final List<SubCurriculum> majors;
			
			@NonNull
			public final List<SubCurriculum> minors;
			
			public UserCurriculumExtraInfo(JSONObject json) throws JSONException {
				super();
				this.departments = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, json, "departments");
				this.majors = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, json, "majors");
				this.minors = ResourceFactory.createResourcesListFromJSON(SubCurriculum.class, json, "minors");
			}
			
			public static final class SubCurriculum extends AbstractSubResource {
				
				@NonNull
				public final String name;
				
				@NonNull
				public final List<String> concentrations;
				
				/**
				 * A missing name throws JSONException. The concentrations come from
				 * Utils.getJSONStringArray.
				 */
				public SubCurriculum(JSONObject json) throws JSONException {
					super();
					this.name = json.getString("name");
					this.concentrations = Utils.getJSONStringArray(json, "concentrations");
				}
				
			}
			
			
		}
		
		
		
		
		public UserCurriculum(JSONObject json) throws JSONException {
			super();
			this.calendar_id = json.getInt("calendar_id");
			this.name = json.getString("name");
			this.program_id = json.getString("program_id");
			this.faculty_name = json.getString("faculty_name");
			this.program_name = json.getString("program_name");
			this.degree_name = json.getString("degree_name");
			this.academic_status = json.getString("academic_status");
			this.year_of_study = json.getInt("year_of_study");
			this.curriculum_type = json.getInt("curriculum_type");
			
			// Without an extra_info key the field stays null, which matches its @Nullable
			// annotation. A key present with a non-object value makes getJSONObject throw.
			if (json.has("extra_info")) {
				this.extra_info = new UserCurriculumExtraInfo(json.getJSONObject("extra_info"));
			}
			else {
				this.extra_info = null;
			}
			
		}
		
	
}
