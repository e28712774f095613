package uoc.tfc.gien.geofencing;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Iterator;
import java.util.List;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.communication.Communication;
import uoc.tfc.gien.entities.geo.SinglePointObject;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.interpreter.JSONResponseInterpreter;
import uoc.tfc.gien.ui.SelectActivity;

/**
 * IntentService runs onHandleIntent on a worker thread, one geofence event at a time.
 */
public class GeofenceTransitionsIntentService extends IntentService {
    final String TAG = "GeofenceTransitionsIntentService";
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private GlobalApplicationData app;
    private Uri notificationSoundUri;

    public GeofenceTransitionsIntentService() {
        super("GeofenceTransitionsIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.app = (GlobalApplicationData) this.getApplicationContext();
        // One builder is reused for every notification; doNotify sets sound and content text on
        // each, so none carries over from an earlier notification.
        this.notificationBuilder = new Notification.Builder(app);
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification sound
        notificationSoundUri = Uri.parse("android.resource://uoc.tfc.gien/" + R.raw.notification);
    }

    /**
     * Only used to log unexpected transition types.
     */
    private String geofenceTransitionString(int geofenceTransition) {
        String strGT;

        //*** geofence transition string values
        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                strGT = "enter";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                strGT = "exit";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                strGT = "dwell";
                break;
            default:
                strGT = "unknown";
        }
        return strGT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            //*** Extract an intent's payload/data from the incoming intent
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            //*** Test that no geofencing transition errors (eg loc services are off)
            if (geofencingEvent.hasError()) {
                int errorCode = geofencingEvent.getErrorCode();
                String errorMessage = GeofenceStatusCodes
                        .getStatusCodeString(errorCode);
                Log.e(TAG, errorMessage);
                return;
            }

            //*** Extract info about specific geofence transition
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            //*** Test that this is a geofence transition method we want to track
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ) {

                // Only DWELL and EXIT are handled; any other type, ENTER included, only gets
                // logged.
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                Iterator<Geofence> itr = triggeringGeofences.iterator();
                while(itr.hasNext()) {
                    String dataReceived = null;
                    Intent i = null;
                    Select currentSelect = null;

                    try {
                        // An exception for one geofence skips just that one; the remaining
                        // geofences of the same event are still processed.
                        Geofence gf = itr.next();

                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

                            // Online, the location is sent only when the experience asks for it;
                            // the request runs synchronously on this worker thread.
                            if (app.isOnlineGie()) {
                                if (app.getExperience().isConnectOnGeoevent()) {
                                    dataReceived = Communication.sendLocation(app.getLocation(), app.getServerUrl());

                                    i = JSONResponseInterpreter.process(this.getBaseContext(), dataReceived);

                                    if (i != null) {
                                        // Create a notification do show but only when theres is no empty data
                                        doNotify(i, gf, i.getStringExtra("type"));
                                    }
                                }
                            } else {
                                //*** Send notification and log the transition details.
                                if (Integer.valueOf(gf.getRequestId()) != 0) {
                                    // The request id must parse as an integer, otherwise the catch
                                    // ends this event. Id 0 and selectId 0 never produce a
                                    // notification.
                                    int selectId = app.getSPO(gf.getRequestId()).getSelectId();

                                    if (selectId != 0) {
                                        currentSelect = app.getDatabase().getSelect(selectId);

                                        if (currentSelect != null) {
                                            // Queued by id so SelectActivity can find it through
                                            // the "id" extra; a newer select with the same id
                                            // replaces it.
                                            app.getQueuedSelects().put(currentSelect.getId(), currentSelect);

                                            i = new Intent(this.getBaseContext(), SelectActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.putExtra("id", currentSelect.getId());
                                            doNotify(i, gf, "Selection");
                                        }
                                    }
                                }
                            }
                        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            // In case of Exit, the user does not show any message or notification
                            // EXIT cancels the notification posted under the same numeric id.
                            this.notificationManager.cancel(Integer.parseInt(gf.getRequestId()));
                        }
                    } catch (Exception ex) {
                        continue;
                    }
                }
            } else {
                // Log the error
                Log.e(TAG, "geofence transition invalid type: "
                        + geofenceTransitionString(geofenceTransition));
            }
        }  catch (Exception ex) {

        }
    }

    /**
     * Marks the SPO visited, then posts under the geofence id as int, so EXIT can cancel it.
     * The same id is the request code, so each notification shown keeps its own extras.
     */
    private void doNotify(Intent i, Geofence geofence, String notifContent) {
        SinglePointObject spo = this.app.getSPO(geofence.getRequestId());

        spo.setVisited(true);

        // Set the pending intent to execute
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this.getApplication(),
                Integer.parseInt(geofence.getRequestId()), i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification
        Notification.Builder nb = notificationBuilder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(spo.getName())
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        if (this.app.isSoundNotifications()) {
            nb.setSound(notificationSoundUri);
        } else {
            nb.setSound(null);
        }

        nb.setContentText(notifContent);

        Notification notification = nb.build();

        // Show the notification - using as ID the geofence id
        notificationManager.notify(Integer.parseInt(geofence.getRequestId()), notification);
    }

}
