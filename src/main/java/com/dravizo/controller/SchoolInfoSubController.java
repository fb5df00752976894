/*
 * init registers the session listener and runs a first update, and every later trigger runs
 * startUpdate. startUpdate fires three independent requests: for the school, the app configuration
 * and the post categories. The school result chains to the main union request, and the
 * configuration result chains to the security service request. Every callback checks killed before
 * writing to SchoolInfoSubModel, and a null result leaves the model as it was.
 */
package com.dravizo.controller;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

/**
 * Keeps the school info of the model up to date with the webservice: the used school with its
 * integrations and main union, its app configuration with the security service of its campus
 * guide, and the campus feed post categories. Updated at start and whenever the user, the used
 * school or the connection changes.
 */
public class SchoolInfoSubController extends AbstractSubController {

	private final OLLSessionManagerAdapter sessionManagerListener = new OLLSessionManagerAdapter() {
		@Override
		public void currentUserChanged() {
			startUpdate();
		}

		@Override
		public void usedSchoolIdChanged() {
			startUpdate();
		}

		@Override
		public void connectionStateChanged() {
			// Only a session that became connected brings new data
			if (SchoolInfoSubController.this.controller.getSessionManager().getConnectionState() == 2) {
				startUpdate();
			}
		}
	};

	/**
	 * Set by kill and read by every callback. init checks it too, so a kill before init never
	 * registers the listener.
	 */
	private boolean killed = false;

	/**
	 * @param controller the main controller
	 * @param model the main model
	 */
	public SchoolInfoSubController(OLLController controller, OLLModel model) {
		// Nothing is registered or fetched here, so no update happens until init is called.
		super(controller, model);
	}

	/**
	 * Called once the webservice API sub controller is initialized: listens to the session and
	 * fetches the school info
	 */
	public void init() {
		if (this.killed) {
			return;
		}
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		this.startUpdate();
	}

	@Override
	void kill(boolean logout) {
		this.killed = true;
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
	}

	private SchoolInfoSubModel getSchoolInfo() {
		return this.model.getSchoolInfo();
	}

	/**
	 * Fetches the school, the app configuration and the campus feed post categories of the used
	 * school; nothing while no school is selected
	 */
	private void startUpdate() {
		if (this.killed) {
			return;
		}
		// Captured once, so the security service request uses the same school id as the app
		// configuration request even if the used school changes meanwhile.
		final int schoolId = this.controller.getSessionManager().getUsedSchoolId();
		// Returning here also skips the post categories, so nothing at all is fetched without a
		// school.
		if (schoolId == -1) {
			return;
		}

		this.controller.getWebserviceAPISubController().getSchool(schoolId, new Callback<Tuple2<School, List<IntegrationData>>>() {
			@Override
			public void result(@Nullable Tuple2<School, List<IntegrationData>> result) {
				// A missing school leaves the previous school, integrations and main union in
				// place.
				if (killed || result == null || result.get1() == null) {
					return;
				}
				School school = result.get1();
				// Integrations that could not be fetched keep their last known list
				List<IntegrationData> integrations = (result.get2() == null) ? getSchoolInfo().getIntegrationsList() : result.get2();
				getSchoolInfo().setSchool(school, integrations);
				// The main union needs the school's store id, so it is requested only once the
				// school has arrived.
				startMainUnionUpdate(school);
			}
		});

		this.controller.getWebserviceAPISubController().getAppConfiguration(false, new GetRequestCallBack<AppConfiguration>() {
			@Override
			protected void requestResult(@Nullable AppConfiguration appConfiguration) {
				if (killed || appConfiguration == null) {
					return;
				}
				getSchoolInfo().setAppConfiguration(appConfiguration);
				// The security service depends on the configuration's campus guide links, so it is
				// requested from this callback.
				startSecurityServiceUpdate(schoolId, appConfiguration);
			}
		});

		// Sent alongside the two requests above; it does not depend on their results.
		this.startCampusFeedPostCategoriesUpdate();
	}

	/**
	 * The main union is the store whose id the school names; 0 means none
	 */
	private void startMainUnionUpdate(School school) {
		// Cleared at once with no request, so a school without a union stops showing a previous
		// one.
		if (school.main_union_store_id == 0) {
			this.getSchoolInfo().setSchoolMainUnion(null);
			return;
		}
		this.controller.getWebserviceAPISubController().getStore(school.main_union_store_id, new GetRequestCallBack<Store>() {
			@Override
			protected void requestResult(@Nullable Store store) {
				// A failed store fetch keeps whichever main union was set before.
				if (!killed && store != null) {
					getSchoolInfo().setSchoolMainUnion(store);
				}
			}
		});
	}

	/**
	 * The security service is the campus service that the security tile of the campus guide links
	 * to; none without such a tile
	 */
	private void startSecurityServiceUpdate(int schoolId, AppConfiguration appConfiguration) {
		CampusLink securityServiceLink = appConfiguration.getSecurityServiceLink();
		// A link whose params yield no id is treated like a missing link and clears the security
		// service.
		Integer campusServiceId = (securityServiceLink == null) ? null : securityServiceLink.getIdFromLinkParams();
		if (campusServiceId == null) {
			this.getSchoolInfo().setSchoolSecurityServiceV2(null);
			return;
		}
		this.controller.getWebserviceAPISubController().getCampusService(schoolId, campusServiceId.intValue(), new GetRequestCallBack<CampusService>() {
			@Override
			protected void requestResult(@Nullable CampusService campusService) {
				if (!killed && campusService != null) {
					getSchoolInfo().setSchoolSecurityServiceV2(campusService);
				}
			}
		});
	}

	/**
	 * Fetches the categories a campus feed post can have
	 */
	public void startCampusFeedPostCategoriesUpdate() {
		// Being public, this can be called on its own; unlike startUpdate, it does not check for a
		// used school.
		if (this.killed) {
			return;
		}
		this.controller.getWebserviceAPISubController().getCampusFeedPostCategories(new GetRequestCallBack<ResourcesListResource<SocialPostCategory>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SocialPostCategory> categories) {
				if (!killed && categories != null) {
					getSchoolInfo().setCampusFeedPostCategories(categories.resourcesList);
				}
			}
		});
	}
}
