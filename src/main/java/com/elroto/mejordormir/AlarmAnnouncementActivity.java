/*
 * Shows a full-screen announcement for one of three alarm kinds (wake-up, bedtime or power nap),
 * chosen by the "alarma_anunciada" extra. onCreate wakes the screen over the lock screen and loads
 * the saved request codes. It then shows the image, text and button container for that kind only,
 * and wires both the container and its button to apagar_y_home. apagar_y_home stops that kind's
 * ringtone service, clears its "is_alarma_*_set" flag, cancels the matching broadcast alarm and
 * notification, and returns to HomeActivity. apagar_y_home uses request codes loaded in onCreate,
 * so it relies on onCreate having run first.
 */
package com.elroto.mejordormir;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlarmAnnouncementActivity extends AppCompatActivity {

    // Preferencias, datos persistentes, etc.
    SharedPreferences valores_persistentes;
    SharedPreferences.Editor miEditor;
    boolean sistema_horario_24 = false;

    // Alarm manager
    AlarmManager alarm_manager;
    PendingIntent pending_alarm_intent;
    int pending_alarm_intent_requestCode = 0;
    /**
     * Request codes saved when each alarm kind was scheduled. They are read once in onCreate so
     * apagar_y_home can rebuild the matching PendingIntent, and a missing key gives 0.
     */
    int pending_alarm_intent_last_requestCode_despertar;
    int pending_alarm_intent_last_requestCode_dormir;
    int pending_alarm_intent_last_requestCode_power_nap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set a window flag to turn screen on during onCreate:
        Window window = getWindow();
        // The flags are added before setContentView so the window is marked before it first shows.
        // FLAG_TURN_SCREEN_ON wakes the display and FLAG_SHOW_WHEN_LOCKED lets this screen appear
        // over the keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_alarm_announcement);

        // Debug
        EMDebug.log("_-_-_-_-_ AlarmAnnouncementActivity onCreate() - - - - - - - - - - - - - - - -");

        // Fondo
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.announcementConstraintLayout);

        // Valores persistentes
        valores_persistentes = PreferenceManager.getDefaultSharedPreferences(this);

        // Meotodos comunes
        MetodosComunes clm = new MetodosComunes(this);

        // Valores persistentes
        sistema_horario_24 = valores_persistentes.getBoolean("sistema_horario_24", false);
        pending_alarm_intent_last_requestCode_despertar = valores_persistentes.getInt("last_requestCode_despertar", 0);
        pending_alarm_intent_last_requestCode_dormir = valores_persistentes.getInt("last_requestCode_dormir", 0);
        pending_alarm_intent_last_requestCode_power_nap = valores_persistentes.getInt("last_requestCode_power_nap", 0);

        // Alarma anunciada
        Bundle incomingIntent = getIntent().getExtras();
        // Picks which of the three kinds is shown. Any value other than the three checked below
        // leaves all three containers hidden, and the image and description as the layout sets
        // them.
        String tipo_alarma = incomingIntent.getString("alarma_anunciada");

        // Debug
        EMDebug.log("_-_-_-_-_ AlarmAnnouncementActivity onCreate() - - - - - - - - - - - - - - - -");
        EMDebug.log("AlarmAnnouncementActivity onCreate,   sistema_horario_24: " + sistema_horario_24);
        EMDebug.log("AlarmAnnouncementActivity onCreate,   pending_alarm_intent_last_requestCode_despertar: " + pending_alarm_intent_last_requestCode_despertar);
        EMDebug.log("AlarmAnnouncementActivity onCreate,   pending_alarm_intent_last_requestCode_dormir: " + pending_alarm_intent_last_requestCode_dormir);
        EMDebug.log("AlarmAnnouncementActivity onCreate,   pending_alarm_intent_last_requestCode_power_nap: " + pending_alarm_intent_last_requestCode_power_nap);
        EMDebug.log("AlarmAnnouncementActivity onCreate,   tipo_alarma: " + tipo_alarma);

        // Imagenes
        ImageView background = (ImageView) findViewById(R.id.imageView_background_aa);
        ImageView tipo_alarma_image = (ImageView) findViewById(R.id.imageView_tipo_alarma_a);

        // TextViews
        TextView current_time = (TextView) findViewById(R.id.textViewHeading_a);
        TextView description = (TextView) findViewById(R.id.textViewDescription_a);

        // Linear layout button containers
        LinearLayout ll_btn_desactiva_alarma_dormir_a = (LinearLayout) findViewById(R.id.ll_btn_desactiva_alarma_dormir_a);
        LinearLayout ll_btn_desactiva_alarma_despertar_a = (LinearLayout) findViewById(R.id.ll_btn_desactiva_alarma_despertar_a);
        LinearLayout ll_btn_desactiva_alarma_power_nap_a = (LinearLayout) findViewById(R.id.ll_btn_desactiva_alarma_power_nap_a);

        // Buttons
        Button btn_desactiva_alarma_dormir_a = (Button) findViewById(R.id.btn_desactiva_alarma_dormir_a);
        Button btn_desactiva_alarma_despertar_a = (Button) findViewById(R.id.btn_desactiva_alarma_despertar_a);
        Button btn_desactiva_alarma_power_nap_a = (Button) findViewById(R.id.btn_desactiva_alarma_power_nap_a);

        // Modos
        constraintLayout.setBackgroundColor(clm.getColor_de_seguridad_fondo());
        clm.cambiaFondoActivity_imageView(background);

        // Adjuste iniciaales
        ll_btn_desactiva_alarma_dormir_a.setVisibility(View.GONE);
        ll_btn_desactiva_alarma_despertar_a.setVisibility(View.GONE);
        ll_btn_desactiva_alarma_power_nap_a.setVisibility(View.GONE);

        // Para las tres alarmas se usa el mismo boton
        btn_desactiva_alarma_dormir_a.setText(getResources().getString(R.string.aa_texto_boton));
        btn_desactiva_alarma_despertar_a.setText(getResources().getString(R.string.aa_texto_boton));
        btn_desactiva_alarma_power_nap_a.setText(getResources().getString(R.string.aa_texto_boton));

        // Hora actual
        current_time.setText(clm.getCurrentTimeSegunFormato(sistema_horario_24));

        // Efecto de parpadeo
        clm.setTextViewBlinkingAnimation(current_time);
        clm.setImageViewBlinkingAnimation(tipo_alarma_image);

        if (tipo_alarma.equals("alarma_despertar")) {
            tipo_alarma_image.setImageResource(R.drawable.ic_levantarse);
            ll_btn_desactiva_alarma_despertar_a.setVisibility(View.VISIBLE);
            description.setText(getResources().getString(R.string.aa_description_despertar));
        } else if (tipo_alarma.equals("alarma_dormir")) {
            tipo_alarma_image.setImageResource(R.drawable.ic_acostarse);
            ll_btn_desactiva_alarma_dormir_a.setVisibility(View.VISIBLE);
            description.setText(getResources().getString(R.string.aa_description_dormir));
        } else if (tipo_alarma.equals("power_nap")) {
            tipo_alarma_image.setImageResource(R.drawable.ic_powernap);
            ll_btn_desactiva_alarma_power_nap_a.setVisibility(View.VISIBLE);
            description.setText(getResources().getString(R.string.aa_description_power_nap));
        }

        // Both the container and the button inside it dismiss, so a tap anywhere in the visible
        // container works. Each listener passes a fixed kind string that matches the container it
        // belongs to.
        ll_btn_desactiva_alarma_dormir_a.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              apagar_y_home("alarma_dormir");
          }
        });

        ll_btn_desactiva_alarma_despertar_a.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              apagar_y_home("alarma_despertar");
          }
        });

        ll_btn_desactiva_alarma_power_nap_a.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
              apagar_y_home("power_nap");
          }
        });

        btn_desactiva_alarma_dormir_a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apagar_y_home("alarma_dormir");
            }
        });

        btn_desactiva_alarma_despertar_a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apagar_y_home("alarma_despertar");
            }
        });

        btn_desactiva_alarma_power_nap_a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                apagar_y_home("power_nap");
            }
        });

    }

    /**
     * Notification IDs are read from preferences on every dismissal rather than cached in
     * onCreate, so they reflect the last stored values; a missing key gives 0.
     */
    public void apagar_y_home(String tipo_alarma) {

        // Notification IDs (requestCode)
        int NOTIFICATION_ID_despertar = valores_persistentes.getInt("NOTIFICATION_ID_despertar", 0);
        int NOTIFICATION_ID_dormir = valores_persistentes.getInt("NOTIFICATION_ID_dormir", 0);
        int NOTIFICATION_ID_power_nap = valores_persistentes.getInt("NOTIFICATION_ID_power_nap", 0);

        // Debug
        EMDebug.log("AlarmAnnouncementActivity apagar_y_home");
        EMDebug.log("AlarmAnnouncementActivity apagar_y_home, tipo_alarma" + tipo_alarma);
        EMDebug.log("AlarmAnnouncementActivity apagar_y_home, NOTIFICATION_ID_despertar" + NOTIFICATION_ID_despertar);
        EMDebug.log("AlarmAnnouncementActivity apagar_y_home, NOTIFICATION_ID_dormir" + NOTIFICATION_ID_dormir);
        EMDebug.log("AlarmAnnouncementActivity apagar_y_home, NOTIFICATION_ID_power_nap" + NOTIFICATION_ID_power_nap);

        // getBroadcast below finds the scheduled PendingIntent only if this AlarmReceiver intent
        // is equal to the scheduling intent and uses the same request code. Extras are not part of
        // that comparison.
        Intent intent = new Intent(this, AlarmReceiver.class);

        // Alarm manager
        alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Editor
        miEditor = valores_persistentes.edit();

        // Each branch stops that kind's ringtone service, picks its saved request code and queues
        // its flag as false. An unmatched kind leaves pending_alarm_intent_requestCode at 0.
        if (tipo_alarma.equals("alarma_despertar")) {
            stopService(new Intent(this, RingtonePlayingService_despertar.class));
            pending_alarm_intent_requestCode = pending_alarm_intent_last_requestCode_despertar;
            miEditor.putBoolean("is_alarma_despertar_set", false);
            EMDebug.log("_/ _/ _/ _/ _/ alarma_despertar Apagado this.stopService(stopIntent);");
        } else if (tipo_alarma.equals("alarma_dormir")) {
            stopService(new Intent(this, RingtonePlayingService_dormir.class));
            pending_alarm_intent_requestCode = pending_alarm_intent_last_requestCode_dormir;
            miEditor.putBoolean("is_alarma_dormir_set", false);
            EMDebug.log("_/ _/ _/ _/ _/ alarma_dormir Apagado this.stopService(stopIntent);");
        } else if (tipo_alarma.equals("power_nap")) {
            stopService(new Intent(this, RingtonePlayingService_power_nap.class));
            pending_alarm_intent_requestCode = pending_alarm_intent_last_requestCode_power_nap;
            miEditor.putBoolean("is_alarma_power_nap_set", false);
            EMDebug.log("_/ _/ _/ _/ _/ power_nap Apagado this.stopService(stopIntent));");
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // HomeActivity, started below, therefore already reads the cleared flag.
        miEditor.apply();

        // PendingIntent de la alarma anunciada
        pending_alarm_intent = PendingIntent.getBroadcast(this, pending_alarm_intent_requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notificacion
        pending_alarm_intent.cancel();
        // getBroadcast with FLAG_UPDATE_CURRENT returns the existing token for this code and
        // intent, or makes one. For example, last_requestCode_dormir = 7 yields the token for code
        // 7. Cancelling the token stops it being sent, and AlarmManager.cancel removes any alarm
        // registered with a matching one.
        alarm_manager.cancel(pending_alarm_intent);
        stopService(intent);

        // Notifications are removed in a separate chain on the same kind string, which runs after
        // the alarm and services have been stopped.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Se cancela la notificaion
        if (tipo_alarma.equals("alarma_dormir")) {
            nMgr.cancel(NOTIFICATION_ID_dormir);
            EMDebug.log("Cancelando: is_alarma_dormir_set = false, NOTIFICATION_ID_dormir = " + NOTIFICATION_ID_dormir);
        } else if (tipo_alarma.equals("alarma_despertar")) {
            nMgr.cancel(NOTIFICATION_ID_despertar);
            EMDebug.log("Cancelando: is_alarma_despertar_set = false, NOTIFICATION_ID_despertar = " + NOTIFICATION_ID_despertar);
        } else if (tipo_alarma.equals("power_nap")) {
            nMgr.cancel(NOTIFICATION_ID_power_nap);
            EMDebug.log("Cancelando: is_alarma_power_nap_set = false, NOTIFICATION_ID_power_nap = " + NOTIFICATION_ID_power_nap);
        }

        // Starts a new HomeActivity; this activity is not finished here.
        Intent i = new Intent(this, HomeActivity.class);
        this.startActivity(i);

    }

}
