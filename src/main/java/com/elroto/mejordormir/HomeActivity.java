/*
 * Serves as the launcher screen: onCreate themes the background, header and buttons through
 * MetodosComunes by time of day, and the layout's onClick handlers either open another activity or
 * act directly. dormir_ahora sends the current time to ResultadoActivity in two forms, a 24-hour
 * string and a display label. power_nap builds a broadcast to AlarmReceiver and records its
 * request code, notification ID and a set flag in the default SharedPreferences. It then schedules
 * that broadcast 20 minutes ahead with AlarmManager. The handlers use mMetodosComunes, so they
 * rely on onCreate having run first.
 */
package com.elroto.mejordormir;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * Pantalla principal (launcher): abre cada funcion de la app y es a donde regresan todas las demas.
 */
public class HomeActivity extends AppCompatActivity {

    // Duracion de la siesta energetica
    static final int DURACION_POWER_NAP_MINUTOS = 20;
    /**
     * Passed to AlarmReceiver in the intent and also saved under the same key in preferences,
     * where the tests read it back to find the posted notification.
     */
    int NOTIFICATION_ID_power_nap = 818253;

    /**
     * Built in onCreate with this activity as context; it is null until then.
     */
    MetodosComunes mMetodosComunes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        EMDebug.log("_-_-_-_-_ HomeActivity onCreate() - - - - - - - - - - - - - - - -");

        // ___auxiliar methods shared between activities_____________________________________________
        mMetodosComunes = new MetodosComunes(HomeActivity.this);

        // en la primera ejecucion (o tras actualizar) se abre el recorrido del producto
        mMetodosComunes.checkFirstRun();

        // ___fondo, encabezado y botones segun la hora del dia_____________________________________
        ConstraintLayout homeConstraintLayout = (ConstraintLayout) findViewById(R.id.homeConstraintLayout);
        // This must follow setContentView, because the layout views only exist once it has
        // inflated the layout.
        mMetodosComunes.cambiaFondoActivity(homeConstraintLayout);

        TextView tv_encabezado = (TextView) findViewById(R.id.textView_encabezado_h);
        tv_encabezado.setTextColor(Color.parseColor(mMetodosComunes.getColorTextoEncabezado()));

        // Color.parseColor throws on a malformed color string. One tint list is shared by every
        // button in the array below.
        ColorStateList color_fondo_boton = ColorStateList.valueOf(Color.parseColor(mMetodosComunes.getColorFondoBoton()));
        int[] botones = {
                R.id.btn_despertar_a_h,
                R.id.btn_dormir_a_h,
                R.id.btn_dormir_ahora_h,
                R.id.btn_power_nap_h,
                R.id.btn_ajustes_h,
                R.id.btn_acerca_de_h,
                R.id.btn_quitar_anuncios_h,
                R.id.btn_tour_h
        };
        for (int boton : botones) {
            findViewById(boton).setBackgroundTintList(color_fondo_boton);
        }
    }

    // ___Buttons (onClick del layout)___________________________________________

    public void abrir_despertar_a(View view) {
        startActivity(new Intent(this, TimePickerAcostarseActivity.class));
    }

    public void abrir_dormir_a(View view) {
        startActivity(new Intent(this, TimePickerLevantarseActivity.class));
    }

    // Resultados desde la hora actual: horas para despertar en ciclos completos
    public void dormir_ahora(View view) {
        // A missing preference reads as false, so labels use the 12-hour format by default.
        boolean is_sistema_horario_24 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sistema_horario_24", false);

        Intent intent = new Intent(this, ResultadoActivity.class);
        // The clock is read twice: once as a 24-hour string for calculation and once as a label in
        // the chosen format for display.
        intent.putExtra("parametro_hora_s_h_24", mMetodosComunes.getCurrentTimeFormato24h());
        intent.putExtra("parametro_hora_label", mMetodosComunes.getCurrentTimeSegunFormato(is_sistema_horario_24));
        // Extras are matched by these exact key strings, so a rename must also be made wherever
        // they are read.
        intent.putExtra("parametro_operacion", "levantarse");
        intent.putExtra("parametro_opcion", "dormir_ahora");
        startActivity(intent);
    }

    // Programa la alarma de la siesta energetica como ResultadoActivity.set_alarma programa las otras
    public void power_nap(View view) {
        // nextInt(102280) returns 0..102279, so the request code falls in 12345..114624. A
        // distinct code keeps this PendingIntent from matching an earlier one, whose extras
        // FLAG_UPDATE_CURRENT would otherwise overwrite.
        int pending_alarm_intent_requestCode = new Random().nextInt(102280) + 12345;

        Intent bootIntent = new Intent(HomeActivity.this, AlarmReceiver.class);
        bootIntent.putExtra("noti_title", getResources().getString(R.string.notification_title_power_nap));
        bootIntent.putExtra("noti_message", getResources().getString(R.string.notification_message_power_nap));
        bootIntent.putExtra("tipo_alarma", "power_nap");
        bootIntent.putExtra("requestCode", pending_alarm_intent_requestCode);
        bootIntent.putExtra("NOTIFICATION_ID_power_nap", NOTIFICATION_ID_power_nap);

        // The request code is saved because the same PendingIntent can only be matched again, for
        // example to cancel it, by using the same request code.
        SharedPreferences.Editor miEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        miEditor.putInt("last_requestCode_power_nap", pending_alarm_intent_requestCode);
        miEditor.putInt("NOTIFICATION_ID_power_nap", NOTIFICATION_ID_power_nap);
        miEditor.putBoolean("is_alarma_power_nap_set", true);
        miEditor.apply();

        PendingIntent pending_alarm_intent = PendingIntent.getBroadcast(this, pending_alarm_intent_requestCode, bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The delay is 20 * 60 * 1000L = 1,200,000 ms, and the long literal keeps the product in
        // long arithmetic. RTC_WAKEUP wakes the device when that wall-clock time arrives.
        alarm_manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DURACION_POWER_NAP_MINUTOS * 60 * 1000L, pending_alarm_intent);

        // The toast text ends with the minute count, here 20.
        Toast.makeText(this, getResources().getString(R.string.h_toast_power_nap) + " " + DURACION_POWER_NAP_MINUTOS, Toast.LENGTH_LONG).show();
    }

    public void abrir_ajustes(View view) {
        startActivity(new Intent(this, AppSettingsActivity.class));
    }

    public void abrir_acerca_de(View view) {
        startActivity(new Intent(this, AcercaDeActivity.class));
    }

    public void abrir_quitar_anuncios(View view) {
        startActivity(new Intent(this, DisableAdsActivity.class));
    }

    public void abrir_tour(View view) {
        startActivity(new Intent(this, SlideProductTourActivity.class));
    }
}
