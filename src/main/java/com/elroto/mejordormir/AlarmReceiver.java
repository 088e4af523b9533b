/*
 * Turns a fired alarm broadcast into user-facing output: it reads the alarm details from the
 * intent extras, builds a notification whose tap opens AlarmManagerActivity with those same
 * details, and posts it under the ID sent for that alarm type. Despertar, dormir and power nap
 * alarms also start their own ringtone-playing service. Each broadcast then opens
 * AlarmAnnouncementActivity, naming the alarm type.
 */
package com.elroto.mejordormir;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {

	static Ringtone r_despertar;
	static Ringtone r_dormir;
	NotificationManager notificationManager;
	/**
	 * These start at 5 but are overwritten on each broadcast; Bundle.getInt gives 0 when the
	 * sender left a key out.
	 */
	int NOTIFICATION_ID_despertar = 5;
	int NOTIFICATION_ID_dormir = 5;
	int NOTIFICATION_ID_power_nap = 5;
	PendingIntent pending_alarm_intent;
	/**
	 * Set from the "requestCode" extra and used as the request code of the notification's
	 * PendingIntent, so alarms sent with different codes get separate pending intents.
	 */
	int pending_alarm_intent_requestCode = 0;

	@Override
	public void onReceive(Context context, Intent intent) {				EMDebug.log("_-_-_-_-_ AlarmReceiver onReceive() - - - - - - - - - - - - - - - -");
		// Every extra is read by key; a missing string key comes back as null.
		Bundle extras = intent.getExtras();
		String notification_title = extras.getString("noti_title");
		String notification_message = extras.getString("noti_message");
		String tipo_boton = extras.getString("tipo_boton");
		String numero_ciclo = extras.getString("numero_ciclo");
		String indice_ciclo = extras.getString("indice_ciclo");
		String operacion    = extras.getString("operacion");
		String tipo_de_alarma = extras.getString("tipo_alarma");
		pending_alarm_intent_requestCode = extras.getInt("requestCode");
		NOTIFICATION_ID_despertar        = extras.getInt("NOTIFICATION_ID_despertar");
		NOTIFICATION_ID_dormir           = extras.getInt("NOTIFICATION_ID_dormir");
		NOTIFICATION_ID_power_nap        = extras.getInt("NOTIFICATION_ID_power_nap");
		
		
		EMDebug.log("AlarmReceiver onReceive" );
		EMDebug.log("AlarmReceiver onReceive,   notification_title: " + notification_title);
		EMDebug.log("AlarmReceiver onReceive,   notification_message: " + notification_message);
		EMDebug.log("AlarmReceiver onReceive,   tipo_boton: " + tipo_boton);
		EMDebug.log("AlarmReceiver onReceive,   indice_ciclo: " + indice_ciclo);
		EMDebug.log("AlarmReceiver onReceive,   operacion: " + operacion);
		EMDebug.log("AlarmReceiver onReceive,   tipo_alarma: " + tipo_de_alarma);
		EMDebug.log("AlarmReceiver onReceive,   pending_alarm_intent_requestCode: " + pending_alarm_intent_requestCode);
		EMDebug.log("AlarmReceiver onReceive,   NOTIFICATION_ID_despertar: " + NOTIFICATION_ID_despertar);
		EMDebug.log("AlarmReceiver onReceive,   NOTIFICATION_ID_dormir: " + NOTIFICATION_ID_dormir);
		EMDebug.log("AlarmReceiver onReceive,   NOTIFICATION_ID_power_nap: " + NOTIFICATION_ID_power_nap);
		

		// String.valueOf turns a null extra into the text "null", so AlarmManagerActivity receives
		// that text for any key the broadcast lacked.
		Intent alarmManagerIntent = new Intent(context, AlarmManagerActivity.class);
		alarmManagerIntent.putExtra("tipo_boton", String.valueOf(tipo_boton));
		alarmManagerIntent.putExtra("numero_ciclo",String.valueOf(numero_ciclo));
		alarmManagerIntent.putExtra("indice_ciclo", String.valueOf(indice_ciclo));
		alarmManagerIntent.putExtra("operacion", String.valueOf(operacion));
		alarmManagerIntent.putExtra("tipo_alarma", String.valueOf(tipo_de_alarma));
		 
		// FLAG_ONE_SHOT lets this pending intent be sent only once, so a second launch from the
		// same notification will not reopen the activity.
		pending_alarm_intent  = PendingIntent.getActivity(context, pending_alarm_intent_requestCode, alarmManagerIntent,  
		                        PendingIntent.FLAG_ONE_SHOT);
		
		
		
		
		
		// Any alarm type other than despertar/dormir keeps the power nap icon
		int drawable_R = R.drawable.ic_powernap;
		// The literal goes first in each equals call, so a null alarm type only keeps the default
		// icon here.
		if("alarma_despertar".equals(tipo_de_alarma)){
			drawable_R = R.drawable.ic_levantarse;
		}else if("alarma_dormir".equals(tipo_de_alarma)){
			drawable_R = R.drawable.ic_acostarse;
		}else if("power_nap".equals(tipo_de_alarma)){
			drawable_R = R.drawable.ic_powernap;
		
		}
		
		
		
		// The light blinks 1000 ms on and 2000 ms off; auto-cancel removes the notification once
		// it is tapped.
		Notification notification = new Notification.Builder(context)
	    .setContentTitle(notification_title)
	    .setContentText(notification_message).setSmallIcon(drawable_R)
	    .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false).setAutoCancel(true)
	    .setLights(0xffb71c1c, 1000, 2000)
	    .setContentIntent (pending_alarm_intent)
	    .build();
		
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Only the three known alarm types post a notification and start a ringtone service. An
		// unknown type skips both but still reaches the announcement activity below. The
		// "ringtone_uri" extra carries a fixed label string, not a real URI.
		if(tipo_de_alarma.equals("alarma_despertar")){
			notificationManager.notify(NOTIFICATION_ID_despertar, notification);
			
			Intent startIntent_despertar = new Intent(context, RingtonePlayingService_despertar.class);
			startIntent_despertar.putExtra("ringtone_uri", "tipoDeAlarma");
			context.startService(startIntent_despertar);
			EMDebug.log("AlarmReceiver, Encendido NOTIFICATION_ID_despertar " + NOTIFICATION_ID_despertar );
		}else if(tipo_de_alarma.equals("alarma_dormir")){
			notificationManager.notify(NOTIFICATION_ID_dormir, notification);
			
			Intent startIntent_dormir = new Intent(context, RingtonePlayingService_dormir.class);
			startIntent_dormir.putExtra("ringtone_uri", "tipoDeAlarma_ring");
			context.startService(startIntent_dormir);
			EMDebug.log("AlarmReceiver, Encendido NOTIFICATION_ID_dormir " + NOTIFICATION_ID_dormir );
		}else if(tipo_de_alarma.equals("power_nap")){
			notificationManager.notify(NOTIFICATION_ID_power_nap, notification);
			
			Intent startIntent_powernap = new Intent(context, RingtonePlayingService_power_nap.class);
			startIntent_powernap.putExtra("ringtone_uri", "tipoDeAlarma_ring");
			context.startService(startIntent_powernap);
			EMDebug.log("AlarmReceiver, Encendido NOTIFICATION_ID_powernap " + NOTIFICATION_ID_power_nap );
		}
		
		
		
		// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity, so
		// it cannot start one inside an existing task.
		Intent startAlarmActivity = new Intent(context, AlarmAnnouncementActivity.class);
		startAlarmActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startAlarmActivity.putExtra("alarma_anunciada", tipo_de_alarma);
		context.startActivity(startAlarmActivity);

	}

}
