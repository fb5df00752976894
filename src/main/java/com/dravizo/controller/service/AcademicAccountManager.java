/*
 * Keeps one AcademicAccountInfo per integration listed in the model's school info, and rebuilds
 * that list on a private RunnableQueue whenever the model reports that the integrations changed.
 * The lookup methods return the first account whose integration data has a given flag
 * (registration, app auth, event data, course data) or a given id. After the model is created, it
 * builds the list, listens for connection state 2 to configure and sync integrations that use auth
 * method 0, and queues a sync for accounts in status 4 whose auth method is not 1. On logout each
 * account's info is cleared.
 */
package com.dravizo.controller.service;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcademicAccountManager extends AbstractOLLServiceManager {

	/**
	 * One queue is shared by this manager and every AcademicAccountInfo it creates; queued
	 * rebuilds and the startup sync pass run on it.
	 */
	private final RunnableQueue actionsQueue = new RunnableQueue("AcademicAccountManager");
	private final List<AcademicAccountInfo> academicAccountInfoList = new ArrayList<AcademicAccountInfo>();

	public AcademicAccountManager(OLLService service) {
		super(service);
	}

	private void updateAvailableIntegration () {
		this.actionsQueue.postRunnable(new Runnable() {

			@Override
			public void run () {
				updateAvailableIntegrationRun();
			}
		});
	}

	/**
	 * Rebuilds the list from scratch and clears old accounts whose ids are no longer listed.
	 * Example: old ids {3, 5} and a new list [5, 7] give fresh accounts for 5 and 7; only the old
	 * account for 3 is cleared, and the old 5 is dropped without being cleared. A null list clears
	 * every old account and leaves the list empty.
	 */
	private void updateAvailableIntegrationRun () {
		synchronized (this.academicAccountInfoList) {
			Map<Integer, AcademicAccountInfo> accountInfoMap = new HashMap<Integer, AcademicAccountInfo>();
			for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
				accountInfoMap.put(accountInfo.getIntegrationDataId(), accountInfo);
			}

			List<IntegrationData> integrationsList = this.service.model.getSchoolInfo().getIntegrationsList();
			this.academicAccountInfoList.clear();
			if(integrationsList != null){
				for(IntegrationData integrationData : integrationsList){
					//create AcademicAccountInfo
					AcademicAccountInfo integrationInfo = new AcademicAccountInfo(this.service, this.actionsQueue, integrationData.id);

					//set integration data
					integrationInfo.setIntegrationData(integrationData);

					this.academicAccountInfoList.add(integrationInfo);

					accountInfoMap.remove(integrationData.id);
				}
			}

			for(AcademicAccountInfo oldInfo : accountInfoMap.values()){
				oldInfo.clearAcademicAccountInfo();
			}
		}
	}


	/**
	 * Iterates without taking the list lock, and sets reminder status 0 only on accounts whose
	 * integration provides user event data.
	 */
	public void disableEventIntegrationSettingsReminder () {
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList) {
			IntegrationData integrationData = accountInfo.getIntegrationData();
			if (integrationData != null && integrationData.has_user_event_data) {
				accountInfo.setReminderStatus(0);
			}
		}
	}


	public List<AcademicAccountInfo> getAcademicAccountInfoList () {
		return this.academicAccountInfoList;
	}

	@Nullable
	public AcademicAccountInfo getAcademicAccountInfoWithId (int integrationId) {
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
			if(matchesIntegrationId(accountInfo, integrationId)){
				return accountInfo;
			}
		}
		return null;
	}

	/**
	 * @return true if integration data is available and has the given integration id, false otherwise
	 */
	private static boolean matchesIntegrationId (@Nullable AcademicAccountInfo accountInfo, int integrationId) {
		if(accountInfo != null){
			IntegrationData integrationData = accountInfo.getIntegrationData();
			return integrationData != null && integrationData.id == integrationId;
		}
		return false;
	}

	/**
	 * Searches the model's integration list directly rather than the accounts, so it can return
	 * data before any accounts exist. Returns null when the list is null or no integration allows
	 * registration.
	 */
	public IntegrationData getIntegrationInfoWithRegistrationOption () {

		List<IntegrationData> integrationsList = this.service.getModel().getSchoolInfo().getIntegrationsList();
		if (integrationsList != null) {
			for (IntegrationData integrationInfo : integrationsList) {
				if (integrationInfo.allow_registration) {
					return integrationInfo;
				}
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getRegistrationAcademicAccountInfo () {
		// Accounts without integration data are skipped, and the first match in list order wins;
		// the lookups below work the same way.
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
			IntegrationData integrationData = accountInfo.getIntegrationData();
			if(integrationData != null && integrationData.allow_registration){
				return accountInfo;
			}
		}
		return null;
	}


	@Nullable
	public AcademicAccountInfo getAuthAcademicAccountInfo () {
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
			IntegrationData integrationData = accountInfo.getIntegrationData();
			if(integrationData != null && integrationData.allow_app_auth){
				return accountInfo;
			}
		}
		return null;
	}


	@Nullable
	public AcademicAccountInfo getEventsAcademicAccountInfo () {
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
			IntegrationData integrationData = accountInfo.getIntegrationData();
			if(integrationData != null && integrationData.has_user_event_data){
				return accountInfo;
			}
		}
		return null;
	}

	@Nullable
	public AcademicAccountInfo getCoursesAcademicAccountInfo () {
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
			IntegrationData integrationData = accountInfo.getIntegrationData();
			if(integrationData != null && integrationData.has_course_data){
				return accountInfo;
			}
		}
		return null;
	}

	/**
	 * True only when an event-data account exists, its reminder status is 1 and its account status
	 * is not 4.
	 */
	public boolean shouldPromptForEventIntegration () {
		AcademicAccountInfo eventAI = this.getEventsAcademicAccountInfo();
		return eventAI != null && eventAI.getReminderStatus() == 1 && eventAI.getAccountStatus() != 4;
	}

	@Override
	void onPostModelCreate () {
		this.service.model.addOLLModelListener(new OLLModelAdapter() {

			@Override
			public void integrationsListChanged() {
				updateAvailableIntegration();
			}
		});

		this.service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				// Acts only on connection state 2, and scans the accounts in list order while
				// holding the list lock.
				if (service.sessionManager.getConnectionState() == 2) {
					synchronized (academicAccountInfoList) {
						for (AcademicAccountInfo accountInfo : getAcademicAccountInfoList()) {

							IntegrationData integrationData = accountInfo.getIntegrationData();
							if (integrationData != null) {
								// stop at the first integration that doesn't use auth method 0
								if (integrationData.auth_method != 0) {
									// Returning here ends the whole scan, so later accounts are
									// not handled. Earlier accounts that have data flags have
									// already been configured and synced.
									return;
								}
								// Only integrations that offer user, course or event data are
								// configured, with no arguments, and then synced.
								if (integrationData.has_user_data || integrationData.has_course_data || integrationData.has_user_event_data) {
									accountInfo.configureAcademicAccount(null, null);
									accountInfo.startAcademicAccountSync(null);
								}
							}
						}
					}
				}
			}
		});

		synchronized (this.academicAccountInfoList) {
			// The rebuild runs synchronously here instead of through the queue, so the list is
			// filled before the sync loop below (the accounts' integration data is set on the queue).
			this.updateAvailableIntegrationRun();

			List<IntegrationData> integrationsList = this.service.model.getSchoolInfo().getIntegrationsList();
			if(integrationsList != null){
				for(IntegrationData integrationInfo : integrationsList){
					// Checks every existing account rather than stopping at the first match; the
					// flag only records whether any id matched.
					boolean exists = false;
					for(AcademicAccountInfo existing : this.academicAccountInfoList){
						exists |= existing.getIntegrationDataId() == integrationInfo.id;
					}
					if(exists){
						continue;
					}
					//create AcademicAccountInfo
					AcademicAccountInfo accountInfo = new AcademicAccountInfo(this.service, this.actionsQueue, integrationInfo.id);
					// An extra account without integration data is added only for an id not yet
					// in the list; the sync loop skips accounts that have none.
					this.academicAccountInfoList.add(accountInfo);
				}
			}

			// launch sync for all integrations, on the actions queue: the integration data set
			// above is set there, so it is read after it
			final List<AcademicAccountInfo> accountInfos = new ArrayList<AcademicAccountInfo>(this.academicAccountInfoList);
			// Runs after any work already on the queue and uses the snapshot copied above, so
			// later changes to the list do not affect this pass.
			this.actionsQueue.postRunnable(new Runnable() {

				@Override
				public void run () {
					for (AcademicAccountInfo accountInfo : accountInfos) {
						// Only accounts in status 4 whose integration data exists and uses an auth
						// method other than 1 are synced, using their stored auth data.
						if(accountInfo.getAccountStatus() == 4) {
							IntegrationData integrationData = accountInfo.getIntegrationData();
							if (integrationData != null && integrationData.auth_method != 1) {
								accountInfo.startAcademicAccountSync(accountInfo.getIntegrationAuthData());
							}
						}
					}
				}
			});
		}
	}

	@Override
	void onUserLogout () {
		// Clears each account's info but keeps the accounts in the list, and iterates without
		// taking the list lock.
		for(AcademicAccountInfo accountInfo : this.academicAccountInfoList){
			accountInfo.clearAcademicAccountInfo();
		}
	}
}
