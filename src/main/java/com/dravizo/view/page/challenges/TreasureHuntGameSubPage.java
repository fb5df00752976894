/*
 * Runs a location-based prize hunt for one campus game on a full-screen map. It loads the game, or
 * uses the one passed in, and draws the game's boundary. It then loops: it checks GPS and
 * mock-location state, sends the latest accepted fix to the webservice about every five seconds,
 * and uses each gameplay reply to redraw nearby players, the prize and its steal radius, the
 * status text and the take-prize button, then plays a radar sweep. A second handler redraws the
 * countdown every second, using the gap between the server and device clocks taken from the
 * replies. The killed flag, set in kill, stops both loops.
 */
package com.dravizo.view.page.challenges;

import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uidatainfo.UIMapInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.controller.service.map.MapsUtils;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusGame;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.Gameplay12;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class TreasureHuntGameSubPage extends AbstractSubPage {

	
	/**
	 * Target period between two location sends. The delay after a reply subtracts the request's
	 * own duration, so a request that took 1200 ms is followed by a 3800 ms wait.
	 */
	private static final long LOCATION_SEND_INTERVAL_MILLIS = 5000;
	private static final long REMAINING_TIME_TEXTVIEW_UPDATE_INTERVAL_MILLIS = 1000;
	
	
	/**
	 * Id used by the location send and game fetch requests; it is known even while currentGame is
	 * still null.
	 */
	private final int campusGameId;
	/**
	 * Null until the first successful getCampusGame when the page is built from an id. It is
	 * replaced whenever a reply reports a different last modification time.
	 */
	private CampusGame currentGame;
	
	private TextView topInfoTextView;
	private TextView remainingTimeTextView, remainingTimeTitleTextView;
	private View takePrizeButton;
	
	private View radarSlidingView;
	
	private UIMapInfo uiMapInfo;
	private LocationFinderListener locationListener;
	
	/**
	 * Monitor notified on each accepted GPS fix; lastGPSLocation is written while holding it.
	 */
	private final Object gpsLocationGetMutex = new Object();
	/**
	 * Markers drawn from the latest gameplay. All of them are removed before each redraw, so only
	 * the current state is shown.
	 */
	private final List<Marker> markersList = new ArrayList<Marker>();
	private Circle currentCircle = null;
	/**
	 * Milliseconds to add to the device clock to get server time. It stays null until the first
	 * successful gameplay reply, and the countdown is not drawn until then.
	 */
	private Long currentServerTimeDiffToAddMillis = null;
	
	/**
	 * Position last sent to the server. The take-prize request, the distance text and the "you"
	 * marker all reuse it, so they match what the server was told.
	 */
	private Location lastSentLocation = null;
	private MainActivity.OLLHandler<TreasureHuntGameSubPage> sendLocationUpdateHandler;
	private MainActivity.OLLHandler<TreasureHuntGameSubPage> refreshRemainingTimeTextViewHandler;
	
	//boolean set when page get killed
	private boolean killed = false;
	
	private Polyline currentPolyLine = null;
	
	/**
	 * Latest fix accepted by the location listener. It is null until one arrives and is reset to
	 * null whenever a GPS problem is found, so a fix from before the problem is never sent after
	 * it clears.
	 */
	private Location lastGPSLocation = null;
	/**
	 * Set when the last send attempt hit a GPS problem. The next clean attempt uses it to switch
	 * the text back to acquiring-location and drop the settings click.
	 */
	private boolean lastAttemptGPSWasDisabled = false;
	
	
	/**
	 * The game is fetched later, from viewAdded through updateCurrentGame.
	 */
	public TreasureHuntGameSubPage(MainView view, int campusGameId) {
		this(view, campusGameId, (CampusGame) null);
	}
	private TreasureHuntGameSubPage(MainView view, int campusGameId, CampusGame currentGame) {
		super(view);
		this.campusGameId = campusGameId;
		this.currentGame = currentGame; 
		// The handlers are built inside a runnable posted to the UI thread.
		this.initHandlers();
	}
	
	public TreasureHuntGameSubPage(MainView view, CampusGame game) {
		this(view, game.id, game);
	}
	
	/**
	 * Formats a clock field with two digits: 7 gives "07", 42 gives "42", 123 keeps its last two
	 * digits as "23", and negative values give "00".
	 */
	private static String get2DigitString (int value) {
		if (value > 99) {
			return value % 100 + "";
		} else if (value > 9) {
			return value + "";
		}
		else if (value >= 0) {
			return "0" + value;
		} else {
			return "00";
		}
	}
	
	/**
	 * Returns a message and a settings-opening action for the first GPS problem found, or null
	 * when play can go on. Disabled GPS is checked first. Otherwise mock locations are flagged,
	 * unless the current user is a dev and the mock check is disabled in settings.
	 */
	private static Tuple2NN<String, Runnable> getNeededGPSIssueCorrection (final OLLController controller) {
		Tuple2NN<String, Runnable> result = null;
		//if the gps is disabled
		if (!controller.getMainActivity().getService().getMapManager().isGPSEnabled()) {
			result = new Tuple2NN<String, Runnable>(
					controller.getMainActivity().getString(R.string.gps_disabled_must_activate_to_play),
					new Runnable() {
						public void run() {
							AndroidUtils.openLocationSettings(controller.getMainActivity());
						}
					}
					);
		}
		//else if mock location is activated
		else {
			
			//we still display the warning if current user is null
			boolean warnMockLocation = true;
			User currentUser = controller.getSessionManager().getCurrentUser();
			
			if (currentUser != null) { //if we got the current user
				//if user is dev and mock locations checked is disabled, don't warn that the mock locations are activated
				if (currentUser.is_dev && controller.getSettingsManager().isDisableMockLocationsCheck()) {
					warnMockLocation = false;
				}
			}
			
			if (warnMockLocation && AndroidUtils.isMockLocationEnabled(controller.getMainActivity())) {
				result = new Tuple2NN<String, Runnable>(
						controller.getMainActivity().getString(R.string.mock_locations_enabled_must_disable_to_play),
						new Runnable() {
							public void run() {
								AndroidUtils.openDevSettings(controller.getMainActivity());
							}
						}
						);
				
			}
		}
		return result;
	}
	
	
	private void initHandlers () {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				TreasureHuntGameSubPage.this.initHandlersRun();
			}
		});
		
	}
	private void initHandlersRun () {
		this.sendLocationUpdateHandler = new LocationSendHandler(this);
		this.refreshRemainingTimeTextViewHandler = new TextViewRefreshHandler(this);
	}
	
	/**
	 * Each message redraws the countdown on the UI thread and reposts itself one second later. A
	 * single message started in viewAdded therefore keeps a one-second loop running until the page
	 * is killed or its weak reference is cleared.
	 */
	private static class TextViewRefreshHandler extends MainActivity.OLLHandler<TreasureHuntGameSubPage> {
		public TextViewRefreshHandler(TreasureHuntGameSubPage page) {
			super(page);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final TreasureHuntGameSubPage parentPage = this.weakReference.get();
			if (parentPage != null && !parentPage.killed) {
				parentPage.controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						parentPage.updatedRemainingTimeTextViewRun();
						TextViewRefreshHandler.this.runHandleMessageWithDelay(REMAINING_TIME_TEXTVIEW_UPDATE_INTERVAL_MILLIS);
					}
				});
				
			}
		}
	}
	
	/**
	 * Runs one send attempt per message. The attempt itself posts the next message, so the loop
	 * continues only through sendCurrentLocation and updateGameplayInfos.
	 */
	private static class LocationSendHandler extends MainActivity.OLLHandler<TreasureHuntGameSubPage> {
		public LocationSendHandler(TreasureHuntGameSubPage page) {
			super(page);
		}
		
		@Override
		public void handleMessage(Message msg) {
			TreasureHuntGameSubPage page = this.weakReference.get();
			if (page != null && !page.killed) {
				page.sendCurrentLocation();
			}
		}
	}
	
	private void playRadarAnimation () {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				TreasureHuntGameSubPage.this.playRadarAnimationRun();
			}
		});
	}
	/**
	 * Gives the sliding view a bottom margin equal to the page height and translates it down by
	 * that height over 1.5 s, then hides it. On a 1600 px page, for example, the view moves 1600
	 * px.
	 */
	private void playRadarAnimationRun () {
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.radarSlidingView.getLayoutParams();
		params.bottomMargin = this.view.getHeight();
		this.radarSlidingView.setLayoutParams(params);
		this.radarSlidingView.setVisibility(View.VISIBLE);
		
		Animation a = new TranslateAnimation(0, 0, 0, this.view.getHeight());
		a.setDuration(1500);
		a.setFillAfter(false);
		
		a.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
				TreasureHuntGameSubPage.this.radarSlidingView.setVisibility(View.GONE);
				TreasureHuntGameSubPage.this.radarSlidingView.clearAnimation();
			}
		});
		
		this.radarSlidingView.setAnimation(a);
		this.radarSlidingView.startAnimation(a);
	}
	
	
	/**
	 * Runs for push type 101. It shows the stolen text and sends a location at once, so the text
	 * and map reflect the new owner without waiting for the timer.
	 */
	private void prizeStolen () {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				TreasureHuntGameSubPage.this.topInfoTextView.setText(TreasureHuntGameSubPage.this.controller.getMainActivity().getText(R.string.the_prize_got_stolen));
				TreasureHuntGameSubPage.this.sendCurrentLocation();
			}
		});
	}
	/**
	 * One step of the send loop. A GPS problem shows a clickable fix message and clears the cached
	 * fix; a missing fix shows the acquiring text; both retry after five seconds. Otherwise the
	 * cached fix is sent, and the reply decides the next delay.
	 */
	private void sendCurrentLocation () {
		
		// Taken before the request so the reply handler can subtract the round trip from the next
		// interval.
		final long requestStartTimeMillis = System.currentTimeMillis();
		
		final Tuple2NN<String, Runnable> gpsFix = getNeededGPSIssueCorrection(this.controller);
		//if they nedd to correct gps issue
		if (gpsFix != null) {
			// Clearing the fix forces a new one from the listener once the problem is gone.
			this.lastGPSLocation = null;
			this.lastAttemptGPSWasDisabled = true;
			//update the user
			this.controller.getMainActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (TreasureHuntGameSubPage.this.topInfoTextView != null) {
						TreasureHuntGameSubPage.this.topInfoTextView.setText(gpsFix.get1());
						TreasureHuntGameSubPage.this.topInfoTextView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								gpsFix.get2().run();
							}
						});
					}
				}
			});
			//post a retry
			TreasureHuntGameSubPage.this.sendLocationUpdateHandler.runHandleMessageWithDelay(LOCATION_SEND_INTERVAL_MILLIS);
		}
		//if we don't need to correct gps issues
		else {
			
			//if we just got successful, we notify the user
			if (this.lastAttemptGPSWasDisabled) {
				this.controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (TreasureHuntGameSubPage.this.topInfoTextView != null) {
							TreasureHuntGameSubPage.this.topInfoTextView.setText(R.string.gps_acquiring_location);
							TreasureHuntGameSubPage.this.topInfoTextView.setOnClickListener(null);
						}
					}
				});
			}
			this.lastAttemptGPSWasDisabled = false;
			
			// The check runs again after the flag reset. A problem that appears between the two
			// checks still leads to a retry rather than a send.
			final Tuple2NN<String, Runnable> retryGpsFix = getNeededGPSIssueCorrection(this.controller);
			if (retryGpsFix != null) {
				//update the user
				this.controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (TreasureHuntGameSubPage.this.topInfoTextView != null) {
							TreasureHuntGameSubPage.this.topInfoTextView.setText(retryGpsFix.get1());
							TreasureHuntGameSubPage.this.topInfoTextView.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									retryGpsFix.get2().run();
								}
							});
						}
					}
				});
				//post a retry
				TreasureHuntGameSubPage.this.sendLocationUpdateHandler.runHandleMessageWithDelay(LOCATION_SEND_INTERVAL_MILLIS);
			}
			//if we don't have any last gps location
			else if (this.lastGPSLocation == null) {
				this.controller.getMainActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (TreasureHuntGameSubPage.this.topInfoTextView != null) {
							TreasureHuntGameSubPage.this.topInfoTextView.setText(R.string.gps_acquiring_location);
							TreasureHuntGameSubPage.this.topInfoTextView.setOnClickListener(null);
						}
					}
				});
				
				//post a retry
				TreasureHuntGameSubPage.this.sendLocationUpdateHandler.runHandleMessageWithDelay(LOCATION_SEND_INTERVAL_MILLIS);
			}
			else {
	
				// Stored before the request, so a take-prize tap uses the position the server just
				// received.
				this.lastSentLocation = this.lastGPSLocation;
				
				this.controller.getWebserviceAPISubController().putCampusGameCurrentUserLocation(this.campusGameId, this.lastGPSLocation.getLatitude(), this.lastGPSLocation.getLongitude(), new PutRequestCallBack<Gameplay12>() {
					public void requestResult(final Gameplay12 gameplay, final int responseCode, final String errorMessage) {
						// Clamped at zero in case the device clock moved backward during the
						// request.
						long requestElapsedMillis = Math.max(0, System.currentTimeMillis() - requestStartTimeMillis);
						
						//update and schedule next send after the callback executed
						TreasureHuntGameSubPage.this.updateGameplayInfos(gameplay, responseCode, errorMessage, requestElapsedMillis);	
					}
				});
				
			}
		
		}
	}
	
	/**
	 * Does nothing until a location has been sent. Passing 0 elapsed makes the next send wait a
	 * full five seconds after this reply.
	 */
	private void takePrizeButtonAction () {
		if (this.lastSentLocation != null) {
			this.controller.getWebserviceAPISubController().putCampusGameTakePrize(this.currentGame.id, this.lastSentLocation.getLatitude(), this.lastSentLocation.getLongitude(), new PutRequestCallBack<Gameplay12>() {
				public void requestResult(final Gameplay12 gameplay, final int responseCode, final String errorMessage) {
					//update, next send is scheduled after a full interval
					TreasureHuntGameSubPage.this.updateGameplayInfos(gameplay, responseCode, errorMessage, 0);
				}
			});
		}
	}
	
	/**
	 * Fetches the game. On the first success it also starts the send loop, which viewAdded skipped
	 * because no game was known. A null response closes the page only when no game was ever
	 * loaded; otherwise the previous game is kept.
	 */
	private void updateCurrentGame () {
		this.controller.getWebserviceAPISubController().getCampusGame(this.campusGameId, new GetRequestCallBack<CampusGame>() {
			public void requestResult(CampusGame response) {
				if (response != null) {
					boolean sendLocation = TreasureHuntGameSubPage.this.currentGame == null;
					
					TreasureHuntGameSubPage.this.currentGame = response;
					TreasureHuntGameSubPage.this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
						public void run(@Nullable View fragmentRootView, @NonNull GoogleMap map) {
							TreasureHuntGameSubPage.this.updateCurrentGameRun(fragmentRootView, map);
						}
					});
					
					if (sendLocation) {
						TreasureHuntGameSubPage.this.sendCurrentLocation();
					}
				} else if (TreasureHuntGameSubPage.this.currentGame == null) {
					//without a game the page cannot be played, so it closes
					TreasureHuntGameSubPage.this.closeSubPage();
				}
			}
		});
	}
	/**
	 * Draws the boundary as a closed line by appending the first point again, replacing the
	 * previous line. It fits the camera to the boundary with padding of one fifth of the smaller
	 * view side, so a 1080 x 1920 view gets 216 px. An empty boundary draws nothing and skips the
	 * camera move, but the wait view is still hidden.
	 */
	private void updateCurrentGameRun (@Nullable View fragmentRootView, @NonNull GoogleMap map) {
		if (this.currentPolyLine != null) {
			this.currentPolyLine.remove();
		}
		
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		PolylineOptions polyLinesOptions = new PolylineOptions();
		polyLinesOptions.color(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.transparent_black));
		
		LatLng firstLatLng = null;
		for (Tuple2NN<Double, Double> t2nn : this.currentGame.area_boundary_coord_array) {
			LatLng latLng = new LatLng(t2nn.get1(), t2nn.get2());
			polyLinesOptions.add(latLng);
			builder.include(latLng);
			if (firstLatLng == null) {
				firstLatLng = latLng;
			}
		}
		if (firstLatLng != null) {
			LatLngBounds bounds = builder.build();
			if (fragmentRootView != null) {
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.min(fragmentRootView.getWidth(), fragmentRootView.getHeight())/5));
			}
			
			polyLinesOptions.add(firstLatLng);
			
			//we need to redraw the polylines if zone changes
			this.currentPolyLine = map.addPolyline(polyLinesOptions);
		}
		
		this.setWaitViewVisible(false);
	}
	
	/**
	 * Handles a location or take-prize reply. On failure, any 403 closes the page, with a dialog
	 * first for the four known messages; other failures retry after the rest of the interval. On
	 * success it schedules the next send, refetches the game when its modification time changed,
	 * tracks the clock offset, and refreshes the text, map and radar.
	 */
	private void updateGameplayInfos (final Gameplay12 gameplay, final int responseCode, final String errorMessage, final long requestElapsedMillis) {
		
		if (gameplay == null) {
			//in case of failure we still schedule the next retry, unless the game refused the user
			
			if (responseCode == 403) {
				if ("game ended".equals(errorMessage)) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.game_ended_message));
				} else if ("game not started".equals(errorMessage)) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.game_not_started_message));
				} else if ("user banned".equals(errorMessage)) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.game_user_banned_message));
				} else if ("version too low".equals(errorMessage)) {
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.game_version_too_low_message));
				}
				
				//close page
				this.closeSubPage();
			} else {
				// A request that took 7000 ms gives max(0, -2000), so the retry runs at once.
				this.sendLocationUpdateHandler.runHandleMessageWithDelay(Math.max(0, LOCATION_SEND_INTERVAL_MILLIS - requestElapsedMillis));
			}
		}
		else {
			//schedule next send
			this.sendLocationUpdateHandler.runHandleMessageWithDelay(Math.max(0, LOCATION_SEND_INTERVAL_MILLIS - requestElapsedMillis));
			
			// A differing modification time means the boundary or end time may have changed, so
			// the game is fetched again and redrawn.
			if (this.currentGame.last_modified_time != gameplay.game_last_modified) {
				this.updateCurrentGame();
			}
			
			// server_time arrives in seconds and is scaled to milliseconds.
			long serverTimeMillis = gameplay.server_time*1000;
			long timeDiffToAddMillis = serverTimeMillis - System.currentTimeMillis();
			
			if (this.currentServerTimeDiffToAddMillis == null) {
				this.currentServerTimeDiffToAddMillis = timeDiffToAddMillis;
			} else {
				// The offset is replaced only when it drifts more than 20 s from the stored one,
				// so network jitter does not make the countdown jump. A stored +3000 with a new
				// +5000 keeps +3000; a new +25000 replaces it.
				if (Math.abs(this.currentServerTimeDiffToAddMillis - timeDiffToAddMillis) > 20000) {
					this.currentServerTimeDiffToAddMillis = timeDiffToAddMillis;
				}
			}
			
			this.updateTopInfoTextView(gameplay);
			this.updatePlayersLocationAndPrizeLocationOnMap(gameplay);
			this.playRadarAnimation();
		}
		
	}
	
	
	private void updatePlayersLocationAndPrizeLocationOnMap (final Gameplay12 gameplay) {
		this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
			public void run(@Nullable View fragmentRootView, @NonNull GoogleMap map) {
				TreasureHuntGameSubPage.this.updatePlayersLocationAndPrizeLocationOnMapRun(map, gameplay);
			}
		});
	}
	/**
	 * Rebuilds every overlay. Nearby players get dots. Then, if the current user owns the prize,
	 * only their own marker with the treasure is drawn. Otherwise the prize marker, a steal-radius
	 * circle in meters and the user's marker are drawn. Nothing about the prize is drawn when no
	 * user is known.
	 */
	private void updatePlayersLocationAndPrizeLocationOnMapRun (GoogleMap map, Gameplay12 gameplay) {
		for (Marker m : this.markersList) {
			m.remove();
		}
		this.markersList.clear();
		
		if (this.currentCircle != null) {
			this.currentCircle.remove();
			this.currentCircle = null;
		}
		
		for (Tuple2NN<Double, Double> latLong : gameplay.nearby_players) {
			MarkerOptions markOpts = new MarkerOptions();
			markOpts.position(new LatLng(latLong.get1(), latLong.get2()));
			markOpts.icon(BitmapDescriptorFactory.fromBitmap(OLLAndroidUtils.createBitmapCircleDot(this.controller.getMainActivity())));
			this.markersList.add(map.addMarker(markOpts));
		}
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			//if current user is owner
			if (gameplay.prize_info.owner_id == currentUser.id) {
				if (this.lastSentLocation != null) {
					MarkerOptions userPositionMarkOpts = new MarkerOptions();
					userPositionMarkOpts.position(new LatLng(this.lastSentLocation.getLatitude(), this.lastSentLocation.getLongitude()));
					userPositionMarkOpts.icon(BitmapDescriptorFactory.fromBitmap(OLLAndroidUtils.createBitmapYouBlueCircleAndBubbleWithTreasure(this.controller.getMainActivity())));
					//set blue circle icon
					this.markersList.add(map.addMarker(userPositionMarkOpts));
				}
			} else {
				MarkerOptions prizeMarkOpts = new MarkerOptions();
				LatLng prizeLatLng = new LatLng(gameplay.prize_info.latitude, gameplay.prize_info.longitude);
				prizeMarkOpts.position(prizeLatLng);
				prizeMarkOpts.icon(BitmapDescriptorFactory.fromBitmap(OLLAndroidUtils.createBitmapTreasureMapIconWithYellowCircleDot(this.controller.getMainActivity())));
				//set treasure map icon with gold cirle
				this.markersList.add(map.addMarker(prizeMarkOpts));
				
				CircleOptions circleOpts = new CircleOptions();
				circleOpts.center(prizeLatLng);
				circleOpts.radius((double) gameplay.minimum_distance_to_steal);
				circleOpts.fillColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.transparent_gray));
				circleOpts.strokeColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.yellow));
				circleOpts.strokeWidth((float) this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.map_icon_border_size));
				
				
				this.currentCircle = map.addCircle(circleOpts);
				
				if (this.lastSentLocation != null) {
					MarkerOptions userPositionMarkOpts = new MarkerOptions();
					userPositionMarkOpts.position(new LatLng(this.lastSentLocation.getLatitude(), this.lastSentLocation.getLongitude()));
					userPositionMarkOpts.icon(BitmapDescriptorFactory.fromBitmap(OLLAndroidUtils.createBitmapYouBlueCircleAndBubble(this.controller.getMainActivity())));
					//set blue circle icon
					this.markersList.add(map.addMarker(userPositionMarkOpts));
				}
			}
		}
	}
	
	
	
	private void updateTopInfoTextView (final Gameplay12 gameplay) {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				TreasureHuntGameSubPage.this.updateTopInfoTextViewRun(gameplay);
			}
		});
	}
	/**
	 * Sets status text only when a location was sent and a user is known: holding the prize, a
	 * steal timeout, or the distance to the prize. The take-prize button shows only within
	 * minimum_distance_to_steal; with a 15 m limit, 12 m shows it and 20 m hides it.
	 */
	private void updateTopInfoTextViewRun (Gameplay12 gameplay) {
		if (this.lastSentLocation != null) {
			User currentUser = this.controller.getSessionManager().getCurrentUser();
			if (currentUser != null) {
				if (gameplay.prize_info.owner_id == currentUser.id) {
					this.takePrizeButton.setVisibility(View.GONE);
					this.topInfoTextView.setText(this.controller.getMainActivity().getText(R.string.you_are_holding_the_prize));
				} else {
					if (gameplay.user_steal_time_out > 0) {
						this.topInfoTextView.setText(this.controller.getMainActivity().getString(R.string.the_prize_got_stolen_x_timeout, gameplay.user_steal_time_out));
					} else {
						//update text in function of distance
						double prizeLatitude = gameplay.prize_info.latitude;
						double prizeLongitude = gameplay.prize_info.longitude;
						float[] distanceArray = new float[1];
						Location.distanceBetween(this.lastSentLocation.getLatitude(), this.lastSentLocation.getLongitude(), prizeLatitude, prizeLongitude, distanceArray);
						
						// Float meters are truncated, so 15.9 m counts as 15 m and is still in
						// range of a 15 m limit.
						int distanceMetersBetweenPrize = (int) distanceArray[0];
						
						String readableDistance =  MapsUtils.getDistanceString(this.controller, distanceMetersBetweenPrize);
						String readableDistanceToStealPrize =  MapsUtils.getDistanceString(this.controller, gameplay.minimum_distance_to_steal);
						
						//if the prize is out of steal range
						if (distanceMetersBetweenPrize > gameplay.minimum_distance_to_steal) {
							//distance text
							this.takePrizeButton.setVisibility(View.GONE);
							this.topInfoTextView.setText(this.controller.getMainActivity().getResources().getString(R.string.the_prize_is_x_away_be_within_y, readableDistance, readableDistanceToStealPrize));
						} else {
							//show take prize button
							this.takePrizeButton.setVisibility(View.VISIBLE);
							this.topInfoTextView.setText(this.controller.getMainActivity().getResources().getString(R.string.the_prize_is_x_away_you_can_take_it, readableDistance));
						}
					}
				}
			}
		}
	}
	
	/**
	 * The countdown is the end time in seconds times 1000, minus device time plus the offset,
	 * floored at zero, then split into days and hh:mm:ss. For example, 90061000 ms gives 1 day and
	 * "01:01:01". The days part is omitted when it is zero.
	 */
	private void updatedRemainingTimeTextViewRun () {
		if (this.currentServerTimeDiffToAddMillis != null) {
			long endMillis = this.currentGame.end*1000;
			long currentTime = System.currentTimeMillis() + this.currentServerTimeDiffToAddMillis;
			
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeInMillis(endMillis);
			
			cal = new GregorianCalendar();
			cal.setTimeInMillis(currentTime);
			
			long diffToEnd = endMillis - currentTime;
			diffToEnd = Math.max(0, diffToEnd);
			
			int days = (int) (diffToEnd/1000/3600/24);
			int hours = ((int) (diffToEnd/1000/3600)) % 24;
			int minutes = ((int) (diffToEnd/1000/60)) % 60;
			int seconds = ((int) (diffToEnd/1000)) % 60;
			
			
			String text = 
				(days == 0 ? "" : days + " " + this.controller.getMainActivity().getText(R.string.days) + " ") + 
				get2DigitString(hours) + ":" + get2DigitString(minutes) + ":" + get2DigitString(seconds);
			
			
			this.remainingTimeTextView.setText(text);
			
		}
	}
	
	
	// /////////////////////////////////////////////////////////////////////////
	// / // Implemented methods
	// /////

	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback listener) {
		// The context button opens the details page for the current game and reports the action
		// done right away.
		CampusGameDetailsSubPage subPage = new CampusGameDetailsSubPage(this.mainView, this.currentGame);
		subPage.setCloseOnJoinGameAction(true);
		this.openPage(subPage);
		listener.onUIActionCompleted();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.LOCATION_GAME_PAGE;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_treasure_hunt;
	}
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_game;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> list) {
		// Marks prize-steal notifications for this game id as viewed while the page is shown.
		list.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(OLLNotificationsManager.NotificationsTag.CAMPUS_GAME_PRIZE_STEAL, this.campusGameId));
	}
	
	@Override
	public void initComponents(View view) {
		// Binds the map and views, hides the take-prize button until a reply places the user in
		// range, and registers the location and push listeners.
		this.uiMapInfo = new UIMapInfo(this.controller.getMainActivity(), R.id.subpage_treasure_hunt_map_fragment);
		
		this.topInfoTextView = (TextView) view.findViewById(R.id.subpage_treasure_hunt_top_info_textview);
		this.remainingTimeTextView = (TextView) view.findViewById(R.id.subpage_treasure_hunt_top_remaining_time_textview);
		this.remainingTimeTitleTextView = (TextView) view.findViewById(R.id.subpage_treasure_hunt_top_remaining_time_title_textview);
		this.takePrizeButton = view.findViewById(R.id.subpage_treasure_hunt_take_prize_button);
		
		this.takePrizeButton.setVisibility(View.GONE);
		this.takePrizeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TAKE_THE_PRIZE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
				TreasureHuntGameSubPage.this.takePrizeButtonAction();
				listener.onUIActionCompleted();
			}
		});
		
		
		this.radarSlidingView = view.findViewById(R.id.subpage_treasure_hunt_radar_sliding_view);
		this.radarSlidingView.setVisibility(View.INVISIBLE);
		
		// A fix is stored only when no GPS problem exists. On API 18 and later, it must also not
		// come from a mock provider unless the mock check is disabled in settings; older APIs lack
		// isFromMockProvider.
		this.locationListener = new LocationFinderListener() {
			public void locationUpdated(Location location) {
				//ignore mock locations unless the mock location check is disabled
				
				if (getNeededGPSIssueCorrection(TreasureHuntGameSubPage.this.controller) == null) {
					if (Build.VERSION.SDK_INT < 18 || TreasureHuntGameSubPage.this.controller.getSettingsManager().isDisableMockLocationsCheck() || !location.isFromMockProvider()) {
						synchronized (TreasureHuntGameSubPage.this.gpsLocationGetMutex) {
							TreasureHuntGameSubPage.this.gpsLocationGetMutex.notifyAll();
							TreasureHuntGameSubPage.this.lastGPSLocation = location;
						}
					}
				}
			}
		};
		this.addLocationListener(this.locationListener, true, null, new com.dravizo.utils.Callback<Boolean>() {
			public void result(@Nullable Boolean isGPSEnabled) {
				// Only an explicit false closes the page; a null result leaves it open.
				if (Boolean.FALSE.equals(isGPSEnabled)) {
					TreasureHuntGameSubPage.this.closeSubPage();
				}
			}
		});
		
		this.addModelListener(new OLLModelAdapter() {
			public boolean onPushNotificationIntercepted(PushNotification notification) {
				//prize got stolen from the user
				if (notification.type == 101) {
					TreasureHuntGameSubPage.this.prizeStolen();
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}
	
	@Override
	public void kill() {
		super.kill();
		this.controller.getMainActivity().getService().getMapManager().removeUpdates(this.locationListener);
		
		this.uiMapInfo.kill();
		
		this.killed = true;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		if (!this.killed) {
			// init text view values
			this.updatedRemainingTimeTextViewRun();
			this.refreshRemainingTimeTextViewHandler.runHandleMessageWithDelay(REMAINING_TIME_TEXTVIEW_UPDATE_INTERVAL_MILLIS);
			
			
			final int additionnalMyLocationButtonTopMargin = this.topInfoTextView.getHeight();
			// The bottom padding is the countdown title and value heights plus 32 dp, which keeps
			// the map's bottom controls clear of the countdown.
			final int additionnalZoomButtonsBottomMargin = this.remainingTimeTitleTextView.getHeight() + this.remainingTimeTextView.getHeight() +
					(int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 32);
			
			this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
				public void run(@Nullable View fragmentRootView, @NonNull GoogleMap map) {
					map.setPadding(0, additionnalMyLocationButtonTopMargin, 0, additionnalZoomButtonsBottomMargin);
				}
			});
			
			if (this.currentGame == null) {
				this.updateCurrentGame();
			} else {
				this.setWaitViewVisible(false);
				this.uiMapInfo.postMapOperationUIRunnable(new UIMapInfo.MapOperationRunnable() {
					public void run(@Nullable View fragmentRootView, @NonNull GoogleMap map) {
						TreasureHuntGameSubPage.this.updateCurrentGameRun(fragmentRootView, map);
					}
				});
				this.sendCurrentLocation();
			}
		}
	}
	
}
