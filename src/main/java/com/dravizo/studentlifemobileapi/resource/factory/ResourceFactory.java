/*
 * Maps each supported resource class to a builder that supplies its server path and turns parsed
 * JSON into an instance of that class, and offers static methods that parse JSON text, arrays or a
 * keyed array through those builders. One instance is made when the class loads, and its
 * constructor fills the map. All the static methods read only that instance's map, so a class left
 * out of the constructor is unsupported everywhere. createResourceFromJSON tries a single-object
 * parse first and falls back to the array overloads. The array overloads all end in the JSONArray
 * version, which walks the elements in order. getResourcePath reads the same map and returns the
 * builder's path or null.
 */
package com.dravizo.studentlifemobileapi.resource.factory;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.JobListingTag;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseSync;
import com.dravizo.studentlifemobileapi.resource.SchoolProgram;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.SimpleUser;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.StoreCategory;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.UserRequest;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusWallThreadUnreadCount;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.studentlifemobileapi.resource.subresource.SpecialCampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map holds builders under wildcard types, so the static methods must cast a builder's output
 * back to the caller's T with no check. This annotation silences the raw and unchecked warnings
 * for the whole class.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ResourceFactory {

	// Built eagerly during class initialization, so every builder the constructor registers is in
	// the map before any static method can read it. The static methods use only this instance;
	// another instance made with the public constructor has its own map, which they never consult.
	private final static ResourceFactory resourceFactory = new ResourceFactory();

	// Keys are exact Class objects, so a lookup succeeds only for a class registered here, never
	// for its subclasses or superclasses. Written only in the constructor and read afterwards; a
	// second put for the same class would replace the first builder.
	private final Map<Class<? extends AbstractResource>, AbstractResourceBuilder<? extends AbstractResource>> resourceBuilderMap = new HashMap<Class<? extends AbstractResource>, AbstractResourceBuilder<? extends AbstractResource>>();
	// The shared T ties the class key to the builder's element type, so registering a builder
	// under a class it does not produce fails to compile, even though the map itself stores
	// wildcards.
	private <T extends AbstractResource> void addBuilderToMap(Class<T> clazz, AbstractResourceBuilder<T> resourceBuilder) {
		this.resourceBuilderMap.put(clazz, resourceBuilder);
	}

	// Each create method returns a new anonymous builder. That builder is made once here and then
	// shared by every caller through the static instance. The order of registration has no effect
	// on lookups, because every key is distinct.
	@SuppressWarnings("deprecation")
	public ResourceFactory() {
		/*
		 * The builders for all known resource classes.
		 * Make sure all defined resource classes are added here.
		 */
		this.addBuilderToMap(Session.class, createSessionBuilder());
		this.addBuilderToMap(User.class, createUserBuilder());
		this.addBuilderToMap(SchoolCourse.class, createSchoolCourseBuilder());
		this.addBuilderToMap(Store.class, createStoreBuilder());
		this.addBuilderToMap(CampusWallThread.class, createCampusWallThreadBuilder());
		this.addBuilderToMap(CampusWallComment.class, createCampusWallCommentBuilder());
		this.addBuilderToMap(UploadedImage.class, createUploadedImageBuilder());
		this.addBuilderToMap(UserCalendar.class, createUserCalendarBuilder());
		this.addBuilderToMap(UserEvent.class, createUserEventBuilder());
		this.addBuilderToMap(School.class, createSchoolBuilder());
		this.addBuilderToMap(SchoolProgram.class, createSchoolProgramBuilder());
		this.addBuilderToMap(UserInbox.class, createUserInboxBuilder());
		this.addBuilderToMap(AppConfiguration.class, createAppConfigurationBuilder());
		this.addBuilderToMap(GCMRegistrationID.class, createGCMRegistrationIDBuilder());
		this.addBuilderToMap(FriendRequest.class, createFriendRequestBuilder());
		this.addBuilderToMap(UserRequest.class, createUserRequestBuilder());
		this.addBuilderToMap(CampusPOI.class, createCampusPOIBuilder());
		this.addBuilderToMap(CampusTour.class, createCampusTourBuilder());
		this.addBuilderToMap(StoreAnnouncement.class, createStoreAnnouncementBuilder());
		this.addBuilderToMap(UserChatMessage.class, createUserChatMessageBuilder());
		this.addBuilderToMap(SocialGroup.class, createSocialGroupBuilder());
		this.addBuilderToMap(SocialGroupThread.class, createSocialGroupThreadBuilder());
		this.addBuilderToMap(SocialGroupComment.class, createSocialGroupCommentBuilder());
		this.addBuilderToMap(Event.class, createEventBuilder());
		this.addBuilderToMap(CampusGame.class, createCampusGameBuilder());
		this.addBuilderToMap(StoreCategory.class, createStoreCategoryBuilder());
		this.addBuilderToMap(Deal.class, createDealBuilder());
		this.addBuilderToMap(Gameplay12.class, createGameplay12Builder());
		this.addBuilderToMap(CampusWallThreadUnreadCount.class, createCampusWallThreadUnreadCountBuilder());
		this.addBuilderToMap(SchoolCourseTime.class, createSchoolCourseTimeBuilder());
		// PlainTextResource is the only entry whose builder overrides the string-level parse
		// rather than the JSONObject one.
		this.addBuilderToMap(PlainTextResource.class, createPlainTextResourceBuilder());
		this.addBuilderToMap(RecurringTimeInformation.class, createRecurringTimeInformationBuilder());
		this.addBuilderToMap(SchoolCampaign.class, createSchoolCampaignBuilder());
		this.addBuilderToMap(JobListing.class, createJobListingBuilder());
		this.addBuilderToMap(CampusLink.class, createCampusLinkBuilder());
		this.addBuilderToMap(JobListingTag.class, createJobListingTagBuilder());
		this.addBuilderToMap(CampusService.class, createCampusServiceBuilder());
		this.addBuilderToMap(CampusServiceCategory.class, createCampusServiceCategoryBuilder());
		this.addBuilderToMap(SchoolCampus.class, createSchoolCampusBuilder());
		this.addBuilderToMap(SpecialCampusGuideTile.class, createSpecialCampusGuideTileBuilder());
		this.addBuilderToMap(SchoolCourseExamTime.class, createSchoolCourseExamTimeBuilder());
		// SimpleUser is a separate key from User but reports the same /user/ path, so both give
		// the same endpoint while parsing builds different types.
		this.addBuilderToMap(SimpleUser.class, createSimpleUserBuilder());
		this.addBuilderToMap(DeviceIdentifier.class, createDeviceIdentifierBuilder());
		// AppEvent's builder supplies only a path; everything else it does is inherited unchanged
		// from AbstractResourceBuilder.
		this.addBuilderToMap(AppEvent.class, createAppEventBuilder());
		this.addBuilderToMap(SocialPostCategory.class, createSocialPostCategoryBuilder());
		this.addBuilderToMap(CampusGuideCategory.class, createCampusGuideCategoryBuilder());
		this.addBuilderToMap(CampusGuideTile.class, createCampusGuideTileBuilder());
		this.addBuilderToMap(AcademicAccount.class, createAcademicAccountBuilder());
		// SchoolCourseSync reports /school_course/, the same path SchoolCourse uses, so a path
		// alone cannot tell the two apart.
		this.addBuilderToMap(SchoolCourseSync.class, createSchoolCourseSyncBuilder());
		this.addBuilderToMap(SchoolCourseMaterial.class, createSchoolCourseMaterialBuilder());
		this.addBuilderToMap(Search.class, createSearchBuilder());
		this.addBuilderToMap(UserPersonalAddress.class, createUserPersonalAddressBuilder());
		// The method is called by the name it is declared with below.
		this.addBuilderToMap(UserSecondaryEmail.class, createUserSecondaryEmailBuider());
		this.addBuilderToMap(Advisor.class, createAdvisorBuilder());
		this.addBuilderToMap(SchoolCourseExtraInfo.class, createSchoolCourseExtraInfoBuilder());
		this.addBuilderToMap(UserCurriculum.class, createUserCurriculumBuilder());
		// A nested class is a key like any other, so lookups must pass
		// UserCurriculum.UserCurriculumExtraInfo.SubCurriculum.class itself; UserCurriculum.class
		// finds the outer builder instead.
		this.addBuilderToMap(UserCurriculum.UserCurriculumExtraInfo.SubCurriculum.class, createSubCurriculumBuilder());
		this.addBuilderToMap(CampusServiceProvider.class, createCampusServiceProviderBuilder());
		this.addBuilderToMap(UserVerifiedCheckin.class, createUserVerifiedCheckinBuilder());
		this.addBuilderToMap(IntegrationData.class, createIntegrationDataBuilder());
		this.addBuilderToMap(PersonaAttribute.class, createSchoolPersonaAttributeDataBuilder());
		this.addBuilderToMap(RecommendationFeed.class, createRecommendationFeedBuilder());
		this.addBuilderToMap(UserContentVote.class, createUserContentVoteBuilder());		
	}

	// Reports /academic_account/ as its endpoint and builds each instance by handing the parsed
	// object to the AcademicAccount constructor. A JSONException from that constructor propagates
	// to the static caller.
	private AbstractResourceBuilder<AcademicAccount> createAcademicAccountBuilder() {
		return new AbstractResourceBuilder<AcademicAccount>() {
			@Override
			protected String getResourcePath() {
				return "/academic_account/";
			}
			@Override
			protected AcademicAccount createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new AcademicAccount(resourceRepresentation);
			}
		};
	}

	// Unlike most builders here, this override declares no JSONException. Java allows an override
	// to narrow its throws clause, and it means the Advisor constructor cannot throw a checked
	// JSONException from this call.
	private AbstractResourceBuilder<Advisor> createAdvisorBuilder() {
		return new AbstractResourceBuilder<Advisor>() {
			@Override
			protected String getResourcePath() {
				return "/advisor/";
			}
			@Override
			protected Advisor createResourceFromJSONObject(JSONObject resourceRepresentation) {
				return new Advisor(resourceRepresentation);
			}
		};
	}

	// getResourcePath(AppConfiguration.class) returns /app_config/ unchanged; the factory adds no
	// prefix or suffix to it.
	private AbstractResourceBuilder<AppConfiguration> createAppConfigurationBuilder() {
		return new AbstractResourceBuilder<AppConfiguration>() {
			@Override
			protected String getResourcePath() {
				return "/app_config/";
			}
			@Override
			protected AppConfiguration createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new AppConfiguration(resourceRepresentation);
			}
		};
	}

	// Only getResourcePath is overridden. Turning JSON into an AppEvent relies entirely on what
	// AbstractResourceBuilder itself implements, so any change to parsing for this class belongs
	// either in that base type or in a new override here.
	private AbstractResourceBuilder<AppEvent> createAppEventBuilder() {
		return new AbstractResourceBuilder<AppEvent>() {
			@Override
			protected String getResourcePath() {
				return "/app_event/";
			}
		};
	}

	// The endpoint /game/ does not follow the class name; callers asking for CampusGame get
	// exactly this string.
	private AbstractResourceBuilder<CampusGame> createCampusGameBuilder() {
		return new AbstractResourceBuilder<CampusGame>() {
			@Override
			protected String getResourcePath() {
				return "/game/";
			}
			@Override
			protected CampusGame createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusGame(resourceRepresentation);
			}
		};
	}

	// A null path makes this class parse-only. getResourcePath returns null for it, as it does for
	// an unregistered class, while the JSON helpers still build instances.
	private AbstractResourceBuilder<CampusGuideCategory> createCampusGuideCategoryBuilder() {
		return new AbstractResourceBuilder<CampusGuideCategory>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected CampusGuideCategory createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusGuideCategory(resourceRepresentation);
			}
		};
	}

	// Also parse-only, with a null path. SpecialCampusGuideTile has its own registration and
	// builder, and because keys are exact classes, a lookup for one never yields the other's
	// builder.
	private AbstractResourceBuilder<CampusGuideTile> createCampusGuideTileBuilder() {
		return new AbstractResourceBuilder<CampusGuideTile>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected CampusGuideTile createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusGuideTile(resourceRepresentation);
			}
		};
	}

	// Path /campus_link/; a JSONException from the CampusLink constructor passes straight through
	// to the caller.
	private AbstractResourceBuilder<CampusLink> createCampusLinkBuilder() {
		return new AbstractResourceBuilder<CampusLink>() {
			@Override
			protected String getResourcePath() {
				return "/campus_link/";
			}
			@Override
			protected CampusLink createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusLink(resourceRepresentation);
			}
		};
	}

	// Path /campus_poi/; each JSON object becomes a CampusPOI through its constructor.
	private AbstractResourceBuilder<CampusPOI> createCampusPOIBuilder() {
		return new AbstractResourceBuilder<CampusPOI>() {
			@Override
			protected String getResourcePath() {
				return "/campus_poi/";
			}
			@Override
			protected CampusPOI createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusPOI(resourceRepresentation);
			}
		};
	}

	// Reports /campus_service/. Its category class has a null path, so only the service itself has
	// an endpoint.
	private AbstractResourceBuilder<CampusService> createCampusServiceBuilder() {
		return new AbstractResourceBuilder<CampusService>() {
			@Override
			protected String getResourcePath() {
				return "/campus_service/";
			}
			@Override
			protected CampusService createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusService(resourceRepresentation);
			}
		};
	}

	// Null path, so CampusServiceCategory can be parsed from JSON but has no endpoint of its own.
	private AbstractResourceBuilder<CampusServiceCategory> createCampusServiceCategoryBuilder() {
		return new AbstractResourceBuilder<CampusServiceCategory>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected CampusServiceCategory createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusServiceCategory(resourceRepresentation);
			}
		};
	}

	// Path /campus_service_provider/, a distinct key from CampusService with its own endpoint.
	private AbstractResourceBuilder<CampusServiceProvider> createCampusServiceProviderBuilder() {
		return new AbstractResourceBuilder<CampusServiceProvider>() {
			@Override
			protected String getResourcePath() {
				return "/campus_service_provider/";
			}
			@Override
			protected CampusServiceProvider createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusServiceProvider(resourceRepresentation);
			}
		};
	}

	// Path /campus_tour/; the parsed object goes straight to the CampusTour constructor.
	private AbstractResourceBuilder<CampusTour> createCampusTourBuilder() {
		return new AbstractResourceBuilder<CampusTour>() {
			@Override
			protected String getResourcePath() {
				return "/campus_tour/";
			}
			@Override
			protected CampusTour createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusTour(resourceRepresentation);
			}
		};
	}

	// /campus_comment/ differs from the class name. getResourcePath returns this string exactly as
	// written, so it must already be the complete endpoint.
	private AbstractResourceBuilder<CampusWallComment> createCampusWallCommentBuilder() {
		return new AbstractResourceBuilder<CampusWallComment>() {
			@Override
			protected String getResourcePath() {
				return "/campus_comment/";
			}
			@Override
			protected CampusWallComment createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusWallComment(resourceRepresentation);
			}
		};
	}

	// Path /campus_thread/, separate from the comment path above even though comments and threads
	// share a prefix in their class names.
	private AbstractResourceBuilder<CampusWallThread> createCampusWallThreadBuilder() {
		return new AbstractResourceBuilder<CampusWallThread>() {
			@Override
			protected String getResourcePath() {
				return "/campus_thread/";
			}
			@Override
			protected CampusWallThread createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusWallThread(resourceRepresentation);
			}
		};
	}

	// Null path; instances come only from JSON handed to the static parsers.
	private AbstractResourceBuilder<CampusWallThreadUnreadCount> createCampusWallThreadUnreadCountBuilder() {
		return new AbstractResourceBuilder<CampusWallThreadUnreadCount>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected CampusWallThreadUnreadCount createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new CampusWallThreadUnreadCount(resourceRepresentation);
			}
		};
	}

	// Path /deal/; each JSON object becomes a Deal through its constructor.
	private AbstractResourceBuilder<Deal> createDealBuilder() {
		return new AbstractResourceBuilder<Deal>() {
			@Override
			protected String getResourcePath() {
				return "/deal/";
			}
			@Override
			protected Deal createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new Deal(resourceRepresentation);
			}
		};
	}

	// Path /device_identifier/; each JSON object becomes a DeviceIdentifier through its
	// constructor.
	private AbstractResourceBuilder<DeviceIdentifier> createDeviceIdentifierBuilder() {
		return new AbstractResourceBuilder<DeviceIdentifier>() {
			@Override
			protected String getResourcePath() {
				return "/device_identifier/";
			}
			@Override
			protected DeviceIdentifier createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new DeviceIdentifier(resourceRepresentation);
			}
		};
	}

	// Event and UserEvent are separate keys with separate paths, /event/ and /user_event/, so the
	// class a caller chooses decides the endpoint.
	private AbstractResourceBuilder<Event> createEventBuilder() {
		return new AbstractResourceBuilder<Event>() {
			@Override
			protected String getResourcePath() {
				return "/event/";
			}
			@Override
			protected Event createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new Event(resourceRepresentation);
			}
		};
	}

	// Path /friend_request/, distinct from /user_request/ used by UserRequest.
	private AbstractResourceBuilder<FriendRequest> createFriendRequestBuilder() {
		return new AbstractResourceBuilder<FriendRequest>() {
			@Override
			protected String getResourcePath() {
				return "/friend_request/";
			}
			@Override
			protected FriendRequest createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new FriendRequest(resourceRepresentation);
			}
		};
	}

	// Path /gcm_reg_id/; the parsed object goes to the GCMRegistrationID constructor unchanged.
	private AbstractResourceBuilder<GCMRegistrationID> createGCMRegistrationIDBuilder() {
		return new AbstractResourceBuilder<GCMRegistrationID>() {
			@Override
			protected String getResourcePath() {
				return "/gcm_reg_id/";
			}
			@Override
			protected GCMRegistrationID createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new GCMRegistrationID(resourceRepresentation);
			}
		};
	}

	// Null path; Gameplay12 is parse-only here.
	private AbstractResourceBuilder<Gameplay12> createGameplay12Builder() {
		return new AbstractResourceBuilder<Gameplay12>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected Gameplay12 createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new Gameplay12(resourceRepresentation);
			}
		};
	}

	// Path /integration_data/; each JSON object becomes an IntegrationData.
	private AbstractResourceBuilder<IntegrationData> createIntegrationDataBuilder() {
		return new AbstractResourceBuilder<IntegrationData>() {
			@Override
			protected String getResourcePath() {
				return "/integration_data/";
			}
			@Override
			protected IntegrationData createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new IntegrationData(resourceRepresentation);
			}
		};
	}

	// Reports /job_listing/, while JobListingTag below has no path.
	private AbstractResourceBuilder<JobListing> createJobListingBuilder() {
		return new AbstractResourceBuilder<JobListing>() {
			@Override
			protected String getResourcePath() {
				return "/job_listing/";
			}
			@Override
			protected JobListing createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new JobListing(resourceRepresentation);
			}
		};
	}

	// Null path, so tags are built only from JSON passed to the parsers.
	private AbstractResourceBuilder<JobListingTag> createJobListingTagBuilder() {
		return new AbstractResourceBuilder<JobListingTag>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected JobListingTag createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new JobListingTag(resourceRepresentation);
			}
		};
	}

	// Overrides createResourceFromJSONString instead of the JSONObject method, handing the raw
	// text to PlainTextResource with no JSON parsing in this builder. Its path is null, so it has
	// no endpoint.
	private AbstractResourceBuilder<PlainTextResource> createPlainTextResourceBuilder() {
		return new AbstractResourceBuilder<PlainTextResource>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			
			@Override
			protected PlainTextResource createResourceFromJSONString(String resourceRepresentation) {
				return new PlainTextResource(resourceRepresentation);
			}
		};
	}

	// Path /recommendation_feed/; each JSON object becomes a RecommendationFeed.
	private AbstractResourceBuilder<RecommendationFeed> createRecommendationFeedBuilder() {
		return new AbstractResourceBuilder<RecommendationFeed>() {
			@Override
			protected String getResourcePath() {
				return "/recommendation_feed/";
			}
			@Override
			protected RecommendationFeed createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new RecommendationFeed(resourceRepresentation);
			}
		};
	}

	// Null path; RecurringTimeInformation is parse-only.
	private AbstractResourceBuilder<RecurringTimeInformation> createRecurringTimeInformationBuilder() {
		return new AbstractResourceBuilder<RecurringTimeInformation>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected RecurringTimeInformation createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new RecurringTimeInformation(resourceRepresentation);
			}
		};
	}

	// Path /school/; each JSON object becomes a School through its constructor.
	private AbstractResourceBuilder<School> createSchoolBuilder() {
		return new AbstractResourceBuilder<School>() {
			@Override
			protected String getResourcePath() {
				return "/school/";
			}
			@Override
			protected School createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new School(resourceRepresentation);
			}
		};
	}

	// Path /school_campaign/; each JSON object becomes a SchoolCampaign.
	private AbstractResourceBuilder<SchoolCampaign> createSchoolCampaignBuilder() {
		return new AbstractResourceBuilder<SchoolCampaign>() {
			@Override
			protected String getResourcePath() {
				return "/school_campaign/";
			}
			@Override
			protected SchoolCampaign createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCampaign(resourceRepresentation);
			}
		};
	}

	// Null path; SchoolCampus has no endpoint of its own.
	private AbstractResourceBuilder<SchoolCampus> createSchoolCampusBuilder() {
		return new AbstractResourceBuilder<SchoolCampus>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected SchoolCampus createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCampus(resourceRepresentation);
			}
		};
	}

	// /school_course/ is also returned for SchoolCourseSync, so code that maps a path back to a
	// class cannot tell the two apart.
	private AbstractResourceBuilder<SchoolCourse> createSchoolCourseBuilder() {
		return new AbstractResourceBuilder<SchoolCourse>() {
			@Override
			protected String getResourcePath() {
				return "/school_course/";
			}
			@Override
			protected SchoolCourse createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCourse(resourceRepresentation);
			}
		};
	}

	// /exam_time/ does not follow the class name; callers asking for SchoolCourseExamTime get
	// exactly this string.
	private AbstractResourceBuilder<SchoolCourseExamTime> createSchoolCourseExamTimeBuilder() {
		return new AbstractResourceBuilder<SchoolCourseExamTime>() {
			@Override
			protected String getResourcePath() {
				return "/exam_time/";
			}
			@Override
			protected SchoolCourseExamTime createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCourseExamTime(resourceRepresentation);
			}
		};
	}

	// Null path; SchoolCourseExtraInfo is built only from JSON passed to the parsers.
	private AbstractResourceBuilder<SchoolCourseExtraInfo> createSchoolCourseExtraInfoBuilder() {
		return new AbstractResourceBuilder<SchoolCourseExtraInfo>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected SchoolCourseExtraInfo createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCourseExtraInfo(resourceRepresentation);
			}
		};
	}

	// /course_material/ is the endpoint for SchoolCourseMaterial, again not following the class
	// name.
	private AbstractResourceBuilder<SchoolCourseMaterial> createSchoolCourseMaterialBuilder() {
		return new AbstractResourceBuilder<SchoolCourseMaterial>() {
			@Override
			protected String getResourcePath() {
				return "/course_material/";
			}
			@Override
			protected SchoolCourseMaterial createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCourseMaterial(resourceRepresentation);
			}
		};
	}

	// Same path as SchoolCourse, but parsing here builds a SchoolCourseSync, so the class passed
	// to the static methods, not the path, decides the result type.
	private AbstractResourceBuilder<SchoolCourseSync> createSchoolCourseSyncBuilder() {
		return new AbstractResourceBuilder<SchoolCourseSync>() {
			@Override
			protected String getResourcePath() {
				return "/school_course/";
			}
			@Override
			protected SchoolCourseSync createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCourseSync(resourceRepresentation);
			}
		};
	}

	// Null path; SchoolCourseTime is parse-only.
	private AbstractResourceBuilder<SchoolCourseTime> createSchoolCourseTimeBuilder() {
		return new AbstractResourceBuilder<SchoolCourseTime>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected SchoolCourseTime createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolCourseTime(resourceRepresentation);
			}
		};
	}	

	// The method name differs from the class it builds. It is the builder registered under
	// PersonaAttribute.class, with path /persona_attribute/.
	private AbstractResourceBuilder<PersonaAttribute> createSchoolPersonaAttributeDataBuilder() {
		return new AbstractResourceBuilder<PersonaAttribute>() {
			@Override
			protected String getResourcePath() {
				return "/persona_attribute/";
			}
			@Override
			protected PersonaAttribute createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new PersonaAttribute(resourceRepresentation);
			}
		};
	}

	// Path /school_program/; each JSON object becomes a SchoolProgram.
	private AbstractResourceBuilder<SchoolProgram> createSchoolProgramBuilder() {
		return new AbstractResourceBuilder<SchoolProgram>() {
			@Override
			protected String getResourcePath() {
				return "/school_program/";
			}
			@Override
			protected SchoolProgram createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SchoolProgram(resourceRepresentation);
			}
		};
	}

	// Path /search/; each JSON object becomes a Search through its constructor.
	private AbstractResourceBuilder<Search> createSearchBuilder() {
		return new AbstractResourceBuilder<Search>() {
			@Override
			protected String getResourcePath() {
				return "/search/";
			}
			@Override
			protected Search createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new Search(resourceRepresentation);
			}
		};
	}

	// Path /session/. It is the first registration in the constructor, though order has no effect
	// on lookups.
	private AbstractResourceBuilder<Session> createSessionBuilder() {
		return new AbstractResourceBuilder<Session>() {
			@Override
			protected String getResourcePath() {
				return "/session/";
			}
			@Override
			protected Session createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new Session(resourceRepresentation);
			}
		};
	}

	// Reports /user/, identical to User's path, but builds the SimpleUser type.
	private AbstractResourceBuilder<SimpleUser> createSimpleUserBuilder() {
		return new AbstractResourceBuilder<SimpleUser>() {
			@Override
			protected String getResourcePath() {
				return "/user/";
			}
			@Override
			protected SimpleUser createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SimpleUser(resourceRepresentation);
			}
		};
	}

	// /group/ is the endpoint for SocialGroup; its threads and comments have their own paths
	// below.
	private AbstractResourceBuilder<SocialGroup> createSocialGroupBuilder() {
		return new AbstractResourceBuilder<SocialGroup>() {
			@Override
			protected String getResourcePath() {
				return "/group/";
			}
			@Override
			protected SocialGroup createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SocialGroup(resourceRepresentation);
			}
		};
	}

	// Path /group_comment/; each JSON object becomes a SocialGroupComment.
	private AbstractResourceBuilder<SocialGroupComment> createSocialGroupCommentBuilder() {
		return new AbstractResourceBuilder<SocialGroupComment>() {
			@Override
			protected String getResourcePath() {
				return "/group_comment/";
			}
			@Override
			protected SocialGroupComment createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SocialGroupComment(resourceRepresentation);
			}
		};
	}

	// Path /group_thread/; each JSON object becomes a SocialGroupThread.
	private AbstractResourceBuilder<SocialGroupThread> createSocialGroupThreadBuilder() {
		return new AbstractResourceBuilder<SocialGroupThread>() {
			@Override
			protected String getResourcePath() {
				return "/group_thread/";
			}
			@Override
			protected SocialGroupThread createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SocialGroupThread(resourceRepresentation);
			}
		};
	}

	// Path /social_post_category/; each JSON object becomes a SocialPostCategory.
	private AbstractResourceBuilder<SocialPostCategory> createSocialPostCategoryBuilder() {
		return new AbstractResourceBuilder<SocialPostCategory>() {
			@Override
			protected String getResourcePath() {
				return "/social_post_category/";
			}
			@Override
			protected SocialPostCategory createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SocialPostCategory(resourceRepresentation);
			}
		};
	}

	// Null path, and a separate key from CampusGuideTile.
	private AbstractResourceBuilder<SpecialCampusGuideTile> createSpecialCampusGuideTileBuilder() {
		return new AbstractResourceBuilder<SpecialCampusGuideTile>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected SpecialCampusGuideTile createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new SpecialCampusGuideTile(resourceRepresentation);
			}
		};
	}

	// Path /store_announcement/; each JSON object becomes a StoreAnnouncement.
	private AbstractResourceBuilder<StoreAnnouncement> createStoreAnnouncementBuilder() {
		return new AbstractResourceBuilder<StoreAnnouncement>() {
			@Override
			protected String getResourcePath() {
				return "/store_announcement/";
			}
			@Override
			protected StoreAnnouncement createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new StoreAnnouncement(resourceRepresentation);
			}
		};
	}

	// Path /store/; each JSON object becomes a Store through its constructor.
	private AbstractResourceBuilder<Store> createStoreBuilder() {
		return new AbstractResourceBuilder<Store>() {
			@Override
			protected String getResourcePath() {
				return "/store/";
			}
			@Override
			protected Store createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new Store(resourceRepresentation);
			}
		};
	}

	// Path /store_category/. Unlike the other category classes with null paths, StoreCategory has
	// an endpoint.
	private AbstractResourceBuilder<StoreCategory> createStoreCategoryBuilder() {
		return new AbstractResourceBuilder<StoreCategory>() {
			@Override
			protected String getResourcePath() {
				return "/store_category/";
			}
			@Override
			protected StoreCategory createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new StoreCategory(resourceRepresentation);
			}
		};
	}

	// Null path. The builder is keyed by the nested SubCurriculum class, so only that exact class
	// finds it.
	private AbstractResourceBuilder<UserCurriculum.UserCurriculumExtraInfo.SubCurriculum> createSubCurriculumBuilder() {
		return new AbstractResourceBuilder<UserCurriculum.UserCurriculumExtraInfo.SubCurriculum>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected UserCurriculum.UserCurriculumExtraInfo.SubCurriculum createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserCurriculum.UserCurriculumExtraInfo.SubCurriculum(resourceRepresentation);
			}
		};
	}

	// /image/ is the endpoint for UploadedImage.
	private AbstractResourceBuilder<UploadedImage> createUploadedImageBuilder() {
		return new AbstractResourceBuilder<UploadedImage>() {
			@Override
			protected String getResourcePath() {
				return "/image/";
			}
			@Override
			protected UploadedImage createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UploadedImage(resourceRepresentation);
			}
		};
	}

	// Path /user/, shared with SimpleUser.
	private AbstractResourceBuilder<User> createUserBuilder() {
		return new AbstractResourceBuilder<User>() {
			@Override
			protected String getResourcePath() {
				return "/user/";
			}
			@Override
			protected User createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new User(resourceRepresentation);
			}
		};
	}

	// Path /user_calendar/; each JSON object becomes a UserCalendar.
	private AbstractResourceBuilder<UserCalendar> createUserCalendarBuilder() {
		return new AbstractResourceBuilder<UserCalendar>() {
			@Override
			protected String getResourcePath() {
				return "/user_calendar/";
			}
			@Override
			protected UserCalendar createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserCalendar(resourceRepresentation);
			}
		};
	}

	// /chat_message/ is the endpoint for UserChatMessage.
	private AbstractResourceBuilder<UserChatMessage> createUserChatMessageBuilder() {
		return new AbstractResourceBuilder<UserChatMessage>() {
			@Override
			protected String getResourcePath() {
				return "/chat_message/";
			}
			@Override
			protected UserChatMessage createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserChatMessage(resourceRepresentation);
			}
		};
	}

	// Path /user_content_vote/; each JSON object becomes a UserContentVote.
	private AbstractResourceBuilder<UserContentVote> createUserContentVoteBuilder() {
		return new AbstractResourceBuilder<UserContentVote>() {
			@Override
			protected String getResourcePath() {
				return "/user_content_vote/";
			}
			@Override
			protected UserContentVote createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserContentVote(resourceRepresentation);
			}
		};
	}

	// Path /user_curriculum/. Its nested SubCurriculum has a null path and a builder of its own.
	private AbstractResourceBuilder<UserCurriculum> createUserCurriculumBuilder() {
		return new AbstractResourceBuilder<UserCurriculum>() {
			@Override
			protected String getResourcePath() {
				return "/user_curriculum/";
			}
			@Override
			protected UserCurriculum createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserCurriculum(resourceRepresentation);
			}
		};
	}

	// Path /user_event/, separate from Event's /event/.
	private AbstractResourceBuilder<UserEvent> createUserEventBuilder() {
		return new AbstractResourceBuilder<UserEvent>() {
			@Override
			protected String getResourcePath() {
				return "/user_event/";
			}
			@Override
			protected UserEvent createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserEvent(resourceRepresentation);
			}
		};
	}

	// /inbox/ is the endpoint for UserInbox.
	private AbstractResourceBuilder<UserInbox> createUserInboxBuilder() {
		return new AbstractResourceBuilder<UserInbox>() {
			@Override
			protected String getResourcePath() {
				return "/inbox/";
			}
			@Override
			protected UserInbox createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserInbox(resourceRepresentation);
			}
		};
	}
	
	// Null path, and the override declares no JSONException, so the UserPersonalAddress
	// constructor cannot throw a checked JSONException from this call.
	private AbstractResourceBuilder<UserPersonalAddress> createUserPersonalAddressBuilder() {
		return new AbstractResourceBuilder<UserPersonalAddress>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected UserPersonalAddress createResourceFromJSONObject(JSONObject resourceRepresentation) {
				return new UserPersonalAddress(resourceRepresentation);
			}
		};
	}
	
	// Path /user_request/; each JSON object becomes a UserRequest.
	private AbstractResourceBuilder<UserRequest> createUserRequestBuilder() {
		return new AbstractResourceBuilder<UserRequest>() {
			@Override
			protected String getResourcePath() {
				return "/user_request/";
			}
			@Override
			protected UserRequest createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserRequest(resourceRepresentation);
			}
		};
	}
	
	// Null path, and no JSONException is declared, as with UserPersonalAddress; the method name is
	// used as spelled in the constructor.
	private AbstractResourceBuilder<UserSecondaryEmail> createUserSecondaryEmailBuider() {
		return new AbstractResourceBuilder<UserSecondaryEmail>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected UserSecondaryEmail createResourceFromJSONObject(JSONObject resourceRepresentation) {
				return new UserSecondaryEmail(resourceRepresentation);
			}
		};
	}
	
	// Null path; UserVerifiedCheckin is parse-only.
	private AbstractResourceBuilder<UserVerifiedCheckin> createUserVerifiedCheckinBuilder() {
		return new AbstractResourceBuilder<UserVerifiedCheckin>() {
			@Override
			protected String getResourcePath() {
				return null;
			}
			@Override
			protected UserVerifiedCheckin createResourceFromJSONObject(JSONObject resourceRepresentation) throws JSONException {
				return new UserVerifiedCheckin(resourceRepresentation);
			}
		};
	}

	/**
	 * Tries to create the resource of the given class from the given JSON representation. Returns null if creating a resource for that class
	 * is not supported; throws an exception if it fails to parse the JSON string.
	 */
	public static <T extends AbstractResource> T createResourceFromJSON(Class<? extends T> resourceClass, String resourceRepresentation) throws JSONException {
		// HashMap lookup by the exact class passed in. A subclass of a registered resource finds
		// nothing and is treated as unsupported.
		AbstractResourceBuilder<? extends AbstractResource> builder = resourceFactory.resourceBuilderMap.get(resourceClass);
		// Unsupported classes return null before any parsing, so malformed text for such a class
		// raises no exception.
		if (builder == null) {
			return null;
		}
		
		// Assigned by exactly one of the two branches below.
		T result;
		try {
			// The cast to T is unchecked and erased, so a mismatch between the registered builder
			// and the caller's T shows up only where the caller uses the result. If this call
			// throws for text such as [{...},{...}], the catch below rebuilds both elements and
			// keeps the first.
			result = (T) builder.createResourceFromJSONString(resourceRepresentation);
		} catch (Throwable t) {
			/*
			 * Fall back to parsing the representation as a JSON array and taking its first element.
			 */
			t.printStackTrace();
			// Any failure of the single-object parse, including runtime errors, falls back to
			// reading the text as a JSON array and keeping its first element. If the text is not
			// an array, the JSONException from that second parse reaches the caller. An empty
			// array gives null.
			List<T> results = ResourceFactory.createResourcesListFromJSON(resourceClass, resourceRepresentation);
			// Only element 0 is kept. The other elements of a multi-element array are still built
			// and then dropped.
			result = results.isEmpty() ? null : results.get(0);
		}
		
		// A null here comes from an empty fallback array or from whatever the builder itself
		// returned.
		return result;
	}
	
	
	/**
	 * Returns the resource endpoint for the given resource class (for instance /user/).
	 * returns null if the class is not a resource class, or has no end point associated.
	 */
	@Nullable
	public static String getResourcePath(Class<? extends AbstractResource> resourceClass){
		// Same exact-class lookup as the parsers, so the answer reflects only the constructor's
		// registrations.
		AbstractResourceBuilder<? extends AbstractResource> builder = resourceFactory.resourceBuilderMap.get(resourceClass);
		// Null covers two cases the caller cannot tell apart: an unregistered class and a
		// registered parse-only class. Example: User.class gives /user/, CampusGuideTile.class
		// gives null, and a class never registered also gives null.
		return builder == null ? null : builder.getResourcePath();
	}
	
	/**
	 * Tries to create a list of resources of the given class from the given JSON array representation. Returns an empty list if creating a
	 * resource for that class is not supported; throws an exception if it fails to parse the JSON string.
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<? extends T> resourceClass, String resourceRepresentation) throws JSONException{
		// The text is parsed into a JSONArray before any builder lookup, so non-array text throws
		// JSONException even for an unsupported class. Valid array text for an unsupported class
		// yields an empty list.
		return ResourceFactory.createResourcesListFromJSON(resourceClass, new JSONArray(resourceRepresentation));
	}
	
	/**
	 * Tries to create a list of resources of the given class from the given JSON array. Throws an exception if
	 * the array contains something that is not a JSON object.
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<? extends AbstractResource> resourceClass, JSONArray resources) throws JSONException{
		
		// Looked up once and reused for every element.
		AbstractResourceBuilder<? extends AbstractResource> builder = resourceFactory.resourceBuilderMap.get(resourceClass);
		// A fresh mutable list is made on every call and returned even when no builder exists or
		// the array is empty.
		List<T> resourcesList = new ArrayList<T>();
		/*
		 * If the resource class is unsupported, we return a list of length 0
		 */
		if (builder != null) {
			// Walks indexes 0 to length-1, so the list keeps the array's order. An empty array
			// skips the loop and gives an empty list.
			for (int i = 0; i < resources.length(); i++) {
				// getJSONObject throws JSONException when an element is not an object, such as a
				// number or string. The partly filled list is then discarded as the exception
				// propagates.
				JSONObject resource = resources.getJSONObject(i);
				// The caller must pick a T that matches resourceClass, which here is bounded only
				// by AbstractResource. Nothing checks this, because the cast is erased.
				T res = (T) builder.createResourceFromJSONObject(resource);
				// Whatever the builder returns is added as is, including null.
				resourcesList.add(res);
			}
		}
		return resourcesList;
	}
	
	/**
	 * Tries to create a list of resources of the given class from the given JSON representation. Throws an exception if
	 * the array contains something that is not a JSON object.
	 * 
	 * array is the key of the JSONArray in the given JSONObject that contains list of resources
	 */
	public static <T extends AbstractResource> List<T> createResourcesListFromJSON(Class<? extends T> resourceClass, JSONObject resource, String array) throws JSONException{
		
		// A missing key gives an empty list rather than an error, while a present key whose value
		// is not a JSON array makes getJSONArray throw JSONException. Example: with array set to
		// items, {"items":[{...},{...}]} gives two resources and {"count":3} gives an empty list.
		if (!resource.has(array)) {
			return new ArrayList<T>();
		}
		else {
			// Delegates to the JSONArray overload, so its rules for unsupported classes and
			// non-object elements apply unchanged.
			return createResourcesListFromJSON(resourceClass, resource.getJSONArray(array));
		}
	}
}
