package com.dravizo.controller.service.academicaccount;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.androidutils.pref.LongPrefFilePropertie;
import com.dravizo.androidutils.pref.StringPrefFilePropertie;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBackAsyncWrapper;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.dravizo.utils.Callback;
import com.dravizo.utils.DateFormatUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

/**
 * Holds one integration's academic account state and keeps it across restarts in the
 * "integration_settings" preference file. Every mutation is posted through actionsQueue, so state
 * changes run in queue order and are never applied concurrently.
 */
public class AcademicAccountInfo {

	private static final String INTEGRATION_SETTINGS_PREF_FILE_NAME = "integration_settings";
	private static final String PREF_KEY_COURSE_ACADEMIC_ACCOUNT = "course_academic_account";
	private static final String PREF_KEY_USERNAME = "username";
	private static final String PREF_KEY_PASSWORD_CIPHERTEXT = "password_ciphertext";
	private static final String PREF_KEY_ACCOUNT_STATUS = "account_status";
	private static final String PREF_KEY_REMINDER_STATUS = "reminder_status";
	private static final String PREF_KEY_LAST_SYNC_SUCCESS_TIME = "last_sync_success_time";
	private static final String PREF_KEY_LAST_SYNC_STARTED_CLIENT_TIME = "last_sync_started_client_time";
	private static final String PREF_KEY_LAST_SYNC_STARTED_SERVER_TIME = "last_sync_started_server_time";
	private static final String PREF_KEY_SYNC_STATUS = "sync_status";

	public static final int ACCOUNT_NOT_CONFIGURED = 1;
	public static final int ACCOUNT_CONFIGURED = 2;
	public static final int ACCOUNT_WORKING = 3;
	public static final int ACCOUNT_CONFIGURED_VALID = 4;
	public static final int ACCOUNT_CONFIGURED_INVALID = 5;

	public static final int REMINDER_DISABLED = 0;
	public static final int REMINDER_ENABLED = 1;

	private static final int SYNC_NEVER_STARTED = 0;
	public static final int SYNC_START_FAILED = 1;
	public static final int SYNC_START_SUCCEEDED = 2;
	public static final int SYNC_FINISHED_SUCCESS = 3;
	public static final int SYNC_FINISHED_FAILED = 4;

	@NonNull
	final OLLService service;
	@NonNull
	private final RunnableQueue actionsQueue;

	private final int integrationDataId;

	@Nullable
	private IntegrationData integrationData = null;

	/**
	 * This is an in-memory flag only, so it always starts false after a restart. It guards
	 * configure, delete and sync so that only one of them runs at a time.
	 */
	private boolean accountChangeOccurring = false;

	// these are pretty important. we keep it in disk
	@NonNull
	private final AcademicAccountPrefFileProperty academicAccount;
	@NonNull
	private final StringPrefFilePropertie username;
	@NonNull
	private final StringPrefFilePropertie cipherPassword;
	@NonNull
	private final IntegerPrefFilePropertie accountStatus;

	@NonNull
	private final IntegerPrefFilePropertie reminderStatus;
	@NonNull
	private final LongPrefFilePropertie lastSuccessfullSyncTime;
	@NonNull
	private final LongPrefFilePropertie lastStartedSyncClientTime;
	@NonNull
	private final LongPrefFilePropertie lastStartedSyncServerTime;
	@NonNull
	private final IntegerPrefFilePropertie syncStatus;

	public AcademicAccountInfo(@NonNull final OLLService service, @NonNull final RunnableQueue actionsQueue, int integrationDataId) {
		this.service = service;
		this.actionsQueue = actionsQueue;

		this.integrationDataId = integrationDataId;

		// No separator goes between prefix and key, so id 12 yields "integration_12username".
		// Keeping one file per device keyed this way lets several integrations share it without
		// clashing.
		String pref_keys_prefix = "integration_" + integrationDataId;

		this.academicAccount = new AcademicAccountPrefFileProperty(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_COURSE_ACADEMIC_ACCOUNT, null);

		this.username = new StringPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_USERNAME, "");
		this.cipherPassword = new StringPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_PASSWORD_CIPHERTEXT, "");
		this.accountStatus = new IntegerPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_ACCOUNT_STATUS, ACCOUNT_NOT_CONFIGURED);
		// This check must run right after accountStatus is built. A persisted ACCOUNT_WORKING
		// would otherwise leave the account looking busy forever, since no request from this
		// session will ever clear it.
		if (this.accountStatus.getValue() == ACCOUNT_WORKING) {
			// if the last session left the account in working status (possibly because the client
			// was killed in the middle of a connection attempt), the status is reset to configured valid
			this.accountStatus.setValue(ACCOUNT_CONFIGURED_VALID);
		}

		this.reminderStatus = new IntegerPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_REMINDER_STATUS, REMINDER_ENABLED);
		this.lastSuccessfullSyncTime = new LongPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_LAST_SYNC_SUCCESS_TIME, -1L);

		this.lastStartedSyncClientTime = new LongPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_LAST_SYNC_STARTED_CLIENT_TIME, -1L);
		this.lastStartedSyncServerTime = new LongPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_LAST_SYNC_STARTED_SERVER_TIME, -1L);
		this.syncStatus = new IntegerPrefFilePropertie(service, INTEGRATION_SETTINGS_PREF_FILE_NAME,
			pref_keys_prefix + PREF_KEY_SYNC_STATUS, SYNC_NEVER_STARTED);
	}

	/**
	 * Clears all settings and data
	 */
	public final void clearAcademicAccountInfo() {
		// this both clears the model data AND the persistent memory
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {

				AcademicAccountInfo.this.setReminderStatus(REMINDER_ENABLED);
				AcademicAccountInfo.this.setLastSuccessfullSyncTime(-1L);
				AcademicAccountInfo.this.setIntegrationData(null);

				AcademicAccountInfo.this.setAcademicAccount(null);
				AcademicAccountInfo.this.setCipherPassword("");
				AcademicAccountInfo.this.setAccountStatus(ACCOUNT_NOT_CONFIGURED);
			}
		});
	}

	/**
	 * Handles the configuring of the academic account
	 *
	 * @param _authData
	 *            Can be null. Then, it is auto auth type
	 * @param _httpErrorCodeCallback
	 *            Callback with (http error code & error message)
	 */
	public void configureAcademicAccount(@Nullable final IntegrationAuthData _authData,
			@Nullable final Callback<Tuple2<Integer, String>> _httpErrorCodeCallback) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.configureAcademicAccountRun(_authData, _httpErrorCodeCallback);
			}
		});
	}

	/**
	 * Handles the deleting the academic account
	 */
	public void deleteAcademicAccount() {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.deleteAcademicAccountRun();
			}
		});
	}

	@Nullable
	public AcademicAccount getAcademicAccount() {
		return this.academicAccount.getValue();
	}

	/**
	 * @return the id from the AcademicAccount
	 * 0 means that no academic account is stored, so the account is not yet configured
	 */
	int getAcademicAccountId() {
		AcademicAccount academicAccount = this.academicAccount.getValue();
		return academicAccount == null ? 0 : academicAccount.id;
	}

	/**
	 * @return the account's status
	 * one of the ACCOUNT_XXX constants
	 */
	public int getAccountStatus() {
		return this.accountStatus.getValue().intValue();
	}

	/**
	 * @return the stored cipher password
	 * empty string if none is stored
	 */
	String getCipherPassword() {
		return this.cipherPassword.getValue();
	}

	/**
	 * @return IntegrationAuthData that allows accessing this integration
	 * Never null
	 * Empty username and password is returned if the academic account was not configured with a username
	 */
	@NonNull
	public IntegrationAuthData getIntegrationAuthData() {
		String username = this.getUsername();
		if (username == null) {
			username = "";
		}
		return new IntegrationAuthData(username, this.getCipherPassword());
	}

	@Nullable
	public IntegrationData getIntegrationData() {
		return this.integrationData;
	}
	
	public int getIntegrationDataId() {
		return this.integrationDataId;
	}

	long getLastStartedSyncServerTime() {
		return this.lastStartedSyncServerTime.getValue().longValue();
	}

	/**
	 * @return The last successful sync timestamp in milliseconds
	 *         -1 if the integration was never synced successfully
	 */
	public long getLastSuccessfullSyncTime() {
		return this.lastSuccessfullSyncTime.getValue().longValue();
	}

	/**
	 * @return the last successful sync timestamp as a string
	 */
	public String getLastSuccessfullSyncTimeToString() {
		// The stored default -1 is the sentinel for "never synced" and gets the localized text
		// instead of a date.
		Long value = this.lastSuccessfullSyncTime.getValue();

		if (value.longValue() == -1) {
			return this.service.getString(com.dravizo.R.string.never);
		}
		return DateFormatUtils.getDateTimeStringFromTimeEpochMillis(value.longValue());

	}

	/**
	 * @return whether the reminder for the integration is on or off
	 * One of the REMINDER_XXXX constants
	 */
	public int getReminderStatus() {
		return this.reminderStatus.getValue().intValue();
	}

	/**
	 * @return the status of the sync
	 * One of the SYNC_XXX constants
	 */
	public int getSyncStatus() {
		return this.syncStatus.getValue().intValue();
	}

	/**
	 * @return Returns true if a non-empty cipher password is stored
	 */
	boolean isCipherPassword() {
		return !Utils.isStringNullOrEmpty(this.getCipherPassword());
	}

	/**
	 * @return Returns true if the supported auth mode for this integration is client side
	 */
	public boolean isClientSideAuth() {
		IntegrationData integrationData = this.getIntegrationData();
		// auth_method 1 is client side auth
		return integrationData != null && integrationData.auth_method == 1;
	}

	void setAcademicAccount(@Nullable final AcademicAccount _academicAccount) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.academicAccount.setValue(_academicAccount);
			}
		});
	}

	void setAccountChangeOccurring(final boolean _accountChangeOccurring) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.accountChangeOccurring = _accountChangeOccurring;
			}
		});
	}

	void setAccountStatus(final int _accountStatus) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.accountStatus.setValue(_accountStatus);
			}
		});
	}

	void setCipherPassword(@NonNull final String _cipherPassword) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.cipherPassword.setValue(_cipherPassword);
			}
		});
	}

	public void setIntegrationData(@Nullable final IntegrationData _integrationData) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.integrationData = _integrationData;
			}
		});
	}

	void setLastStartedSyncClientTime(final long _lastStartedSyncTime) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.lastStartedSyncClientTime.setValue(_lastStartedSyncTime);
			}
		});
	}

	void setLastStartedSyncServerTime(final long _lastStartedSyncTime) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.lastStartedSyncServerTime.setValue(_lastStartedSyncTime);
			}
		});
	}

	void setLastSuccessfullSyncTime(final long _lastSuccessfullSyncTime) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.lastSuccessfullSyncTime.setValue(_lastSuccessfullSyncTime);
			}
		});
	}

	/**
	 * Sets the status of the reminder
	 *
	 * @param _reminderStatus
	 *            One of the REMINDER_XXX constants
	 */
	public void setReminderStatus(final int _reminderStatus) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.reminderStatus.setValue(_reminderStatus);
			}
		});
	}

	void setSyncStatus(final int _syncStatus) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.syncStatus.setValue(_syncStatus);
			}
		});
	}

	/**
	 * Starts the academic account sync
	 *
	 * @param _authData
	 *            Can be null. Then, it is auto auth type
	 */
	public void startAcademicAccountSync(@Nullable final IntegrationAuthData _authData) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.startAcademicAccountSyncRun(_authData);
			}
		});
	}

	// RUN

	/**
	 * Downloads the academic account from the server and reflects it on the model
	 */
	private void configureAcademicAccountGetRun(int integrationId, final int _initialAccountStatus) {
		GetRequestCallBackAsyncWrapper<AcademicAccount> getWrapper = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<AcademicAccount>() {

			@Override
			protected void requestResult(@Nullable AcademicAccount academicAccountResults, int httpCode, String httpBody) {
				// A failed download restores the pre-attempt status but keeps any stored account
				// and credentials.
				if (academicAccountResults == null) {
					AcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
				} else {
					AcademicAccountInfo.this.setAcademicAccount(academicAccountResults);
					AcademicAccountInfo.this.setUsername(academicAccountResults.username);
					// A downloaded account is treated as valid even though no password is kept
					// locally.
					AcademicAccountInfo.this.setCipherPassword("");
					AcademicAccountInfo.this.setAccountStatus(ACCOUNT_CONFIGURED_VALID);
				}

				// finish configuring
				AcademicAccountInfo.this.setAccountChangeOccurring(false);
				AcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();
			}
		});
		this.service.getWsAPIBridge().getAcademicAccount(integrationId, getWrapper);
		getWrapper.runAndWaitAsyncResult();
	}

	/**
	 * Updates the existing academic account on the server with the given credentials
	 */
	private void configureAcademicAccountPutRun(int _integrationDataId, @NonNull final IntegrationAuthData _authData, final Integer _initialAccountStatus,
			@Nullable final Callback<Tuple2<Integer, String>> _httpErrorCodeCallback) {

		PutRequestCallBackAsyncWrapper<AcademicAccount> putWrapper = new PutRequestCallBackAsyncWrapper<>(new PutRequestCallBack<AcademicAccount>() {

			@Override
			protected void requestResult(@Nullable AcademicAccount academicAccountResults, int httpCode, String httpBody) {

				if (academicAccountResults == null) {
					// failure
					if (_initialAccountStatus != null) {
						AcademicAccountInfo.this.setAccountStatus(_initialAccountStatus);
					} else {
						AcademicAccountInfo.this.setAccountStatus(ACCOUNT_CONFIGURED);
					}
					AcademicAccountInfo.this.setAccountChangeOccurring(false);
					AcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();

					if (_httpErrorCodeCallback != null) {
						_httpErrorCodeCallback.result(new Tuple2<Integer, String>(Integer.valueOf(httpCode), httpBody));
					}

				} else {
					// a successful update is handled like a successful creation
					AcademicAccountInfo.this.setAcademicAccount(null);
					AcademicAccountInfo.this.postAcademicAccountResultRun(_integrationDataId, _authData, academicAccountResults, 201, httpBody, _httpErrorCodeCallback);
				}
			}
		});
		// The id is read when the request is sent, so it must be called before any clear of the
		// stored account.
		this.service.getWsAPIBridge().putAcademicAccount(this.getAcademicAccountId(), _authData.username, _authData.password, putWrapper);
		putWrapper.runAndWaitAsyncResult();
	}

	/**
	 * Configures the academic account: downloads it, creates it or updates it on the server
	 *
	 * @param _authData
	 *            Can be null. Then, it is auto auth type
	 * @param _httpErrorCodeCallback
	 *            Callback with (http error code & error message)
	 */
	private void configureAcademicAccountRun(@Nullable final IntegrationAuthData _authData, @Nullable final Callback<Tuple2<Integer, String>> _httpErrorCodeCallback) {
		// Without integration data nothing is configured and no notification is sent, so a caller
		// waiting on a change event will not receive one.
		IntegrationData integrationData = this.getIntegrationData();
		if (integrationData == null) {
			return;
		}

		// without auth data, the account is configured by the server (auto auth type)
		boolean isServerSideGetFlow = _authData == null;

		// A concurrent request only triggers a notification so listeners refresh; the request
		// itself is dropped, not queued.
		if (this.accountChangeOccurring == true) {
			this.service.getModel().notifyAcademicAccountChanged();
		} else {
			this.setAccountChangeOccurring(true);

			final int integrationId = integrationData.id;
			// The status is captured before switching to ACCOUNT_WORKING, so failure paths can
			// restore it.
			final int initialAccountStatus = this.getAccountStatus();
			this.setAccountStatus(ACCOUNT_WORKING);

			if (isServerSideGetFlow) {
				this.configureAcademicAccountGetRun(integrationId, initialAccountStatus);
			} else {
				// Add or Edit
				if (this.getAcademicAccountId() == 0) {

					this.postAcademicAccountRun(integrationId, _authData, _httpErrorCodeCallback);
				} else {

					this.configureAcademicAccountPutRun(integrationId, _authData, initialAccountStatus, _httpErrorCodeCallback);
				}
			}

		}
	}

	/**
	 * Once the server confirms the account was deleted on the server, the client will reflect this on the model
	 */
	private void deleteAcademicAccountRun() {

		if (this.accountChangeOccurring == true) {
			this.service.getModel().notifyAcademicAccountChanged();
		} else {

			this.setAccountChangeOccurring(true);

			// no academic account stored, nothing to delete
			if (this.getAcademicAccountId() == 0) {

				this.setAccountChangeOccurring(false);
				this.service.getModel().notifyAcademicAccountChanged();
			} else {

				final int initialAccountStatus = this.getAccountStatus();
				this.setAccountStatus(ACCOUNT_WORKING);
				DeleteRequestCallBackAsyncWrapper<AcademicAccount> deleteWrapper = new DeleteRequestCallBackAsyncWrapper<>(new DeleteRequestCallBack<AcademicAccount>() {

					@Override
					public void requestResult(AcademicAccount acceptableResult, int networkCode, String networkResult) {

						// Only a 2xx status, or 404 (already gone from the server), is treated as
						// a successful delete. Any other code, -1 included, is a failure.
						if (networkCode != 404 && (networkCode < 200 || networkCode >= 300)) {
							// failure
							AcademicAccountInfo.this.setAccountStatus(initialAccountStatus);

						} else {
							// success
							AcademicAccountInfo.this.setAcademicAccount(null);
							AcademicAccountInfo.this.setCipherPassword("");
							AcademicAccountInfo.this.setAccountStatus(ACCOUNT_NOT_CONFIGURED);
						}
						AcademicAccountInfo.this.setAccountChangeOccurring(false);
						AcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();
					}
				});
				this.service.getWsAPIBridge().deleteAcademicAccount(this.getAcademicAccountId(), deleteWrapper);
				deleteWrapper.runAndWaitAsyncResult();

			}
		}
	}

	/**
	 * @return the username that was stored for this academic account
	 * empty string if none is stored
	 */
	@Nullable
	private String getUsername() {
		return this.username.getValue();
	}

	private void postAcademicAccountResultRun(final int _integrationDataId, @NonNull final IntegrationAuthData _authData, final AcademicAccount academicAccountResults,
			final int httpCode, final String httpBody, @Nullable final Callback<Tuple2<Integer, String>> _httpErrorCodeCallback) {

		// 409 means the account already exists on the server. It is downloaded and either accepted
		// as is (client side auth) or overwritten with a PUT.
		if (httpCode == 409) {
			GetRequestCallBackAsyncWrapper<AcademicAccount> getWrapper = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<AcademicAccount>() {

				@Override
				protected void requestResult(@Nullable AcademicAccount academicAccountResults, int httpCode, String httpBody) {
					if (academicAccountResults == null) {
						// reached if the getWrapper.runAndWaitAsyncResult() failed to get the account (should
						// not happen because this code is reached only if server respond conflict, asking client
						// to downloads account instead)

						AcademicAccountInfo.this.setAcademicAccount(null);
						AcademicAccountInfo.this.setUsername(_authData.username);
						AcademicAccountInfo.this.setCipherPassword("");
						AcademicAccountInfo.this.setAccountStatus(ACCOUNT_CONFIGURED);

						AcademicAccountInfo.this.setAccountChangeOccurring(false);
						AcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();

						// we allow other components to know the problem
						if (_httpErrorCodeCallback != null) {
							_httpErrorCodeCallback.result(new Tuple2<Integer, String>(Integer.valueOf(httpCode), httpBody));
						}
					} else {

						// configure the account with the data downloaded from the server
						AcademicAccountInfo.this.setAcademicAccount(academicAccountResults);

						if (AcademicAccountInfo.this.isClientSideAuth()) {
							// since the academic account data was overriden, we can consider that it is configured, 
							// done by calling postAcademicAccountResultRun with the same parameter, 
							// but for the returnHttpCode parameter, 201 is passed

							AcademicAccountInfo.this.postAcademicAccountResultRun(_integrationDataId, _authData, academicAccountResults, 201, "", _httpErrorCodeCallback);

						} else {
							// send the whole data to server
							AcademicAccountInfo.this.configureAcademicAccountPutRun(_integrationDataId, _authData, null, _httpErrorCodeCallback);
						}
					}
				}
			});
			this.service.getWsAPIBridge().getAcademicAccount(_integrationDataId, getWrapper);
			getWrapper.runAndWaitAsyncResult();

		} else {

			// Success needs both a body and 201. A 403 carrying a body marks the credentials
			// invalid, and anything else leaves the account configured but unverified.
			if (academicAccountResults != null && httpCode == 201) {
				// success
				this.setAcademicAccount(academicAccountResults);
				this.setUsername(_authData.username);
				this.setCipherPassword(academicAccountResults.password_ciphertext == null ? "" : academicAccountResults.password_ciphertext);
				this.setAccountStatus(ACCOUNT_CONFIGURED_VALID);
			} else if (academicAccountResults != null && httpCode == 403) {
				// failure
				this.setAcademicAccount(null);
				this.setUsername(_authData.username);
				this.setCipherPassword("");
				// an invalid username or password was entered during client side login
				this.setAccountStatus(ACCOUNT_CONFIGURED_INVALID);
			} else {
				// failure
				this.setAcademicAccount(null);
				this.setUsername(_authData.username);
				this.setCipherPassword("");
				this.setAccountStatus(ACCOUNT_CONFIGURED);
			}

			this.setAccountChangeOccurring(false);
			this.service.getModel().notifyAcademicAccountChanged();

			// The callback fires on success too, with 201, so callers must check the code
			// themselves.
			if (_httpErrorCodeCallback != null) {
				_httpErrorCodeCallback.result(new Tuple2<Integer, String>(Integer.valueOf(httpCode), httpBody));
			}

			// The sync starts only after accountChangeOccurring is released above. Otherwise the
			// sync would see the flag set and return without syncing.
			if (httpCode == 201) {
				// if the posting was a success then sync the account
				this.startAcademicAccountSyncRun(_authData);
			}
		}
	}

	/**
	 * Creates the academic account on the server with the given credentials
	 */
	private void postAcademicAccountRun(final int _integrationDataId, @NonNull final IntegrationAuthData _authData, @Nullable final Callback<Tuple2<Integer, String>> _httpErrorCodeCallback) {
		PostRequestCallBackAsyncWrapper<AcademicAccount> postWrapper = new PostRequestCallBackAsyncWrapper<>(new PostRequestCallBack<AcademicAccount>() {

			@Override
			protected void requestResult(@Nullable AcademicAccount academicAccountResults, int httpCode, String httpBody) {
				AcademicAccountInfo.this.postAcademicAccountResultRun(_integrationDataId, _authData, academicAccountResults, httpCode, httpBody, _httpErrorCodeCallback);
			}
		});

		this.service.getWsAPIBridge().postAcademicAccount(_integrationDataId, _authData.username, _authData.password, postWrapper);
		postWrapper.runAndWaitAsyncResult();
	}

	private void setUsername(@NonNull final String _username) {
		this.actionsQueue.postOrRunNowInQueue(new Runnable() {
			@Override
			public void run() {
				AcademicAccountInfo.this.username.setValue(_username);
			}
		});
	}

	/**
	 * @param _authData
	 *            Can be null. Then, it is auto auth type
	 */
	private void startAcademicAccountSyncRun(@Nullable final IntegrationAuthData _authData) {
		if (this.accountChangeOccurring == true) {
			this.service.getModel().notifyAcademicAccountChanged();
		} else {
			this.setAccountChangeOccurring(true);

			// check if the account was configured
			if ((this.getAcademicAccountId() == 0) || !(this.getAccountStatus() == ACCOUNT_CONFIGURED_VALID)) {

				this.setAccountChangeOccurring(false);
				this.service.getModel().notifyAcademicAccountChanged();
			} else {
				// if we are not running, start
				final int initialAccountId = this.getAcademicAccountId();
				// use this to restore the state

				final int initialAccountStatus = this.getAccountStatus();
				this.setAccountStatus(ACCOUNT_WORKING);
				// The notification goes out before the request, so the UI can show ACCOUNT_WORKING
				// while the GET runs.
				this.service.getModel().notifyAcademicAccountChanged();

				// retrieve academic account information to get current sync status
				GetRequestCallBackAsyncWrapper<AcademicAccount> getWrapper = new GetRequestCallBackAsyncWrapper<>(new GetRequestCallBack<AcademicAccount>() {
					@Override
					protected void requestResult(@Nullable AcademicAccount academicAccountResults, int httpCode, String httpBody) {

						if (academicAccountResults == null) {
							// failure
							if (httpCode == -1) {
								// not an auth or page failure
								AcademicAccountInfo.this.setAccountStatus(initialAccountStatus);
							} else {
								// auth or page failure
								AcademicAccountInfo.this.setAcademicAccount(null);
								AcademicAccountInfo.this.setCipherPassword("");
								AcademicAccountInfo.this.setAccountStatus(ACCOUNT_CONFIGURED_INVALID);
							}
							AcademicAccountInfo.this.setAccountChangeOccurring(false);
							AcademicAccountInfo.this.service.getModel().notifyAcademicAccountChanged();

						} else {
							// success
							AcademicAccountInfo.this.setAcademicAccount(academicAccountResults);
							// accountChangeOccurring stays true here. Releasing it and restoring
							// the status is left to the sync classes, which receive
							// initialAccountStatus.
							AcademicAccountInfo.this.startAcademicAccountSyncRun(academicAccountResults, _authData, initialAccountStatus);
						}
					}
				});
				this.service.getWsAPIBridge().getAcademicAccountById(initialAccountId, getWrapper);
				getWrapper.runAndWaitAsyncResult();
			}
		}
	}

	/**
	 * Each data kind the integration declares is synced in turn. If none are declared, the change
	 * flag set by the caller is never released here.
	 */
	private void startAcademicAccountSyncRun(@NonNull AcademicAccount academicAccount, @Nullable final IntegrationAuthData _authData, final int initialAccountStatus) {

		IntegrationData integrationData = this.getIntegrationData();
		if (integrationData == null) {
			return;
		}

		if (integrationData.has_user_data) {
			// sync user information
			long lastSuccessfulSyncTime = academicAccount.last_successful_sync_time * 1000L // convert in milliseconds
			;
			UserIntegrationSync userSync = new UserIntegrationSync(this);
			userSync.performSync(_authData, lastSuccessfulSyncTime, initialAccountStatus);

		}
		if (integrationData.has_user_event_data) {
			// sync user events information
			long lastSuccessfulSyncTime = academicAccount.last_successful_sync_time * 1000L;
			UserEventsIntegrationSync userEventsSync = new UserEventsIntegrationSync(this);
			userEventsSync.performSync(_authData, lastSuccessfulSyncTime, initialAccountStatus);

		}
		if (integrationData.has_course_data) {
			// sync course information
			long lastSuccessfulSyncTime = academicAccount.last_successful_sync_time * 1000L;
			CourseIntegrationSync courseSync = new CourseIntegrationSync(this);
			courseSync.performSync(_authData, lastSuccessfulSyncTime, initialAccountStatus);

		}
	}

}
