/*
 * Confirms a scheduled alarm, opened with "tipo_alarma", "operacion" and "requestCode" extras.
 * When both a bedtime and a wake-up time are stored (is_alarma_doble_set), onCreate parses the two
 * HH:mm times. It works out the sleep span, wrapping past midnight when needed, and shows it with
 * the number of whole cycles of the stored cycle length. Otherwise it hides those two views and
 * shows the simple text for the kind. cancel_alarm undoes the alarm of that kind, stops its
 * ringtone service and returns to HomeActivity. It uses fields filled in onCreate.
 */
package com.elroto.mejordormir;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmManagerActivity extends Activity {

    // Preferencias, datos persistentes, etc.
    SharedPreferences valores_persistentes;
    /**
     * Scratch values for the sleep-span calculation in onCreate. Only duracion_descanso_horas,
     * diferencia_minutos and the two strings built from them are written there.
     */
    int duracion_ciclo_minutos = 0;
    int duracion_descanso_horas = 0;
    float duracion_descanso_horas_decimal = 0;
    float duracion_descanso_horas_decimal_div = 0;
    float duracion_descanso_horas_decimal_diferencia = 0;
    String s_duracion_descanso_horas  = "";
    String s_diferencia_minutos = "";
    String operacion = "";
    String tipo_alarma = "";
    int diferencia_minutos = 0;
    SharedPreferences.Editor miEditor;

    /// Alarm manager
    AlarmManager alarm_manager;
    PendingIntent pending_alarm_intent;
    int pending_alarm_intent_requestCode = 0;
    int pending_alarm_intent_last_requestCode_despertar;
    int pending_alarm_intent_last_requestCode_dormir;
    int pending_alarm_intent_last_requestCode_power_nap;
    /**
     * Stored alarm times, later parsed as HH:mm. When no time was saved, the "hh:mm aa" default is
     * what the parse receives.
     */
    String alarma_dormir_hora;
    String alarma_despertar_hora;

    // Booleanos requeridos
    boolean is_alarma_despertar_set ;
    boolean is_alarma_dormir_set ;
    boolean is_alarma_doble_set ;
    boolean sistema_horario_24 = false;


    // Ringtones
    Ringtone r_despertar = AlarmReceiver.r_despertar;
    Ringtone r_dormir = AlarmReceiver.r_dormir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbox_alarm_manager);

        EMDebug.log("_-_-_-_-_ AlarmManagerActivity onCreate() - - - - - - - - - - - - - - - -");

        // Valores persistentes
        valores_persistentes = PreferenceManager.getDefaultSharedPreferences( this );
        // Cycle length defaults to 90 minutes when none is stored. It is the divisor of the cycle
        // count below.
        duracion_ciclo_minutos = valores_persistentes.getInt("duracion_ciclo", 90);
        sistema_horario_24= valores_persistentes.getBoolean("sistema_horario_24", false);
        pending_alarm_intent_last_requestCode_despertar = valores_persistentes.getInt("last_requestCode_despertar", 0);
        pending_alarm_intent_last_requestCode_dormir = valores_persistentes.getInt("last_requestCode_dormir", 0);
        pending_alarm_intent_last_requestCode_power_nap = valores_persistentes.getInt("last_requestCode_power_nap", 0);
        alarma_dormir_hora = valores_persistentes.getString("alarma_dormir_hora_configurada", "hh:mm aa");
        alarma_despertar_hora = valores_persistentes.getString("alarma_despertar_hora_configurada", "hh:mm aa");
        is_alarma_despertar_set = valores_persistentes.getBoolean("is_alarma_despertar_set", false);
        is_alarma_dormir_set = valores_persistentes.getBoolean("is_alarma_dormir_set", false);
        is_alarma_doble_set = valores_persistentes.getBoolean("is_alarma_doble_set", false);

        Bundle incomingIntent = getIntent().getExtras();
        // The requestCode extra is kept here, but cancel_alarm replaces it with the saved
        // last_requestCode_* value for the kind before building the PendingIntent.
        this.tipo_alarma = incomingIntent.getString("tipo_alarma");
        this.operacion = incomingIntent.getString("operacion");
        pending_alarm_intent_requestCode = incomingIntent.getInt("requestCode");

        // id de textviews para mostrar cantidad de ciclos y numero de alarmas
        TextView tv_n_ciclos_am = (TextView) findViewById(R.id.textView_n_ciclos_am);
        TextView tv_total_horas_am = (TextView) findViewById(R.id.textView_total_horas_am);
        TextView tv_header_am = (TextView) findViewById(R.id.textView_header_am);
        TextView tv_description_am = (TextView) findViewById(R.id.textView_description_am);

        if (is_alarma_doble_set ) {

            // Parseo de la hora de dormir y despertar
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

            // Both times parse onto the same base date, so their millisecond difference is the
            // clock difference. A string not in HH:mm form throws ParseException, which is caught
            // below and only logged, leaving both summary views with their layout text.
            Date date_hora_de_dormir = null;
            Date date_hora_de_despertar = null;

            try {

                date_hora_de_dormir = simpleDateFormat.parse(alarma_dormir_hora);
                date_hora_de_despertar = simpleDateFormat.parse(alarma_despertar_hora);

                // Calculando la duracion en miliseds de la resta entre despertar y dormir
                long difference = date_hora_de_despertar.getTime() - date_hora_de_dormir.getTime();
                // A negative difference means waking falls on the next day, so the time left until
                // midnight is added to the time after midnight. For example, dormir 23:00 and
                // despertar 06:30 give 1 h + 6 h 30 min = 7 h 30 min; the default lenient parser
                // reads "24:00" as the next midnight.
                if(difference<0) {
                    Date dateMax = simpleDateFormat.parse("24:00");
                    Date dateMin = simpleDateFormat.parse("00:00");
                    difference=(dateMax.getTime() - date_hora_de_dormir.getTime())+(date_hora_de_despertar.getTime() - dateMin.getTime());
                }

                // modulo milisegundos en un  dia tal para quitar todos los dias completos
                long mseg_diferencia_sin_dias_completos = difference - (((int) (difference / (1000 * 60 * 60 * 24))) * 24 * 60 * 60 * 1000);
                // The line above drops whole days, which leaves a span under 24 hours unchanged.
                // This takes its whole hours: 27,000,000 ms / 3,600,000 = 7.
                duracion_descanso_horas = (int) (mseg_diferencia_sin_dias_completos / (60 * 60 * 1000));

                // Minutos restantes tras quitar las horas completas
                diferencia_minutos = (int) (((mseg_diferencia_sin_dias_completos - ((int) (mseg_diferencia_sin_dias_completos / (60 * 60 * 1000)) * 60 * 60 * 1000)) / (60 * 1000)));

                // Minutes left after the whole hours: 27,000,000 − 25,200,000 = 1,800,000 ms,
                // which is 30 min. Equal bedtime and wake-up times give a difference of 0, so 0 h
                // 0 min and 0 cycles.
                int duracion_descanso_minutos = duracion_descanso_horas * 60 + diferencia_minutos;
                // Whole hours and leftover minutes both count toward cycles. With 7 h 30 min and
                // 90-minute cycles: 450 / 90 = 5 cycles. Integer division by
                // duracion_ciclo_minutos throws if a 0 was stored.
                int numero_ciclos = duracion_descanso_minutos / duracion_ciclo_minutos;

                // Conversion de int a String
                try {
                    s_duracion_descanso_horas = String.valueOf(duracion_descanso_horas);
                    s_diferencia_minutos = String.valueOf(diferencia_minutos);
                } catch (NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

                // Hours get a leading zero only in 24-hour format, while minutes under 10 always
                // do. So 7 h 5 min shows as 07:05 in 24-hour mode and 7:05 otherwise. The cycle
                // label below is singular only for exactly one cycle.
                if (duracion_descanso_horas < 10) {

                    // Solo si el formato es de 24 horas AGREGO UN 0 AL INICIO DE LA HORA
                    if(sistema_horario_24 )
                        s_duracion_descanso_horas = "0" + s_duracion_descanso_horas;
                }

                if (diferencia_minutos < 10) {

                    s_diferencia_minutos = "0" + s_diferencia_minutos;
                }

                // asignamos textview duracion de sueno total
                tv_total_horas_am.setText(getResources().getString(R.string.am_label_total_horas) + " " + s_duracion_descanso_horas + ":" + s_diferencia_minutos);

                // Asignamos numero de ciclos
                if (numero_ciclos == 1)
                   tv_n_ciclos_am.setText(numero_ciclos + " " + getResources().getString(R.string.am_label_ciclos_de_sueno_singular));
                else
                    tv_n_ciclos_am.setText(numero_ciclos + " " + getResources().getString(R.string.am_label_ciclos_de_sueno_plural));

                // In the two-alarm view the header and description follow the opened kind.
                // power_nap has no branch here, so those views keep their layout text.
                if (tipo_alarma.equals("alarma_despertar")) {

                    tv_header_am.setText(getResources().getString(R.string.am_header_despertar));
                    tv_description_am.setText(getResources().getString(R.string.am_description_despertar));
                } else if (tipo_alarma.equals("alarma_dormir")) {

                    tv_header_am.setText(getResources().getString(R.string.am_header_dormir));
                    tv_description_am.setText(getResources().getString(R.string.am_description_dormir));
                }

            } catch (ParseException e) {
                EMDebug.log("Exception e" + e);
            }
        }
        else {

            // Without both times there is no span to measure, so the duration and cycle views are
            // hidden. Each kind gets its simple description instead.
            tv_total_horas_am.setVisibility(View.GONE);
            tv_n_ciclos_am.setVisibility(View.GONE);

            if (tipo_alarma.equals("alarma_despertar")) {

                tv_header_am.setText(getResources().getString(R.string.am_header_despertar));
                tv_description_am.setText(getResources().getString(R.string.am_description_despertar_simple));
            } else if (tipo_alarma.equals("alarma_dormir")) {

                tv_header_am.setText(getResources().getString(R.string.am_header_dormir));
                tv_description_am.setText(getResources().getString(R.string.am_description_dormir_simple));
            }
            else if (tipo_alarma.equals("power_nap")) {

                tv_header_am.setText(getResources().getString(R.string.am_header_power_nap));
                tv_description_am.setText(getResources().getString(R.string.am_description_power_nap));
            }
        }
    }

    /**
     * It takes a View, as a layout onClick target would. Each branch queues the kind's
     * is_alarma_*_set flag as false and picks the request code saved for it. The cancel below
     * reaches the scheduled alarm only if that code matches the one used when scheduling.
     */
    public void cancel_alarm(View view) {

        // Editor
        miEditor = valores_persistentes.edit();

        if (tipo_alarma.equals("alarma_despertar")) {

            miEditor.putBoolean("is_alarma_despertar_set", false);
            pending_alarm_intent_requestCode = pending_alarm_intent_last_requestCode_despertar;
            EMDebug.log("_/ _/ _/ _/ _/ pending_alarm_intent_requestCode alarma_despertar: " + pending_alarm_intent_requestCode);

        } else if (tipo_alarma.equals("alarma_dormir")) {

            miEditor.putBoolean("is_alarma_dormir_set", false);
            pending_alarm_intent_requestCode = pending_alarm_intent_last_requestCode_dormir;
            EMDebug.log("_/ _/ _/ _/ _/ pending_alarm_intent_requestCode alarma_dormir: " + pending_alarm_intent_requestCode);
        }
        else if (tipo_alarma.equals("power_nap")) {

            miEditor.putBoolean("is_alarma_power_nap_set", false);
            pending_alarm_intent_requestCode = pending_alarm_intent_last_requestCode_power_nap;
            EMDebug.log("_/ _/ _/ _/ _/ pending_alarm_intent_requestCode alarma_dormir: " + pending_alarm_intent_requestCode);
        }

        // apply() makes the cleared flag visible to reads at once while the disk write runs in the
        // background, so HomeActivity sees it.
        miEditor.apply();

        // Peding intent
        Intent intent = new Intent(this, AlarmReceiver.class);
        // The same receiver intent and request code give back the scheduled PendingIntent through
        // FLAG_UPDATE_CURRENT. An unmatched kind leaves the code at 0.
        pending_alarm_intent = PendingIntent.getBroadcast(this, pending_alarm_intent_requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );

        // Mandage de alarmas
        alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Cancelando alarma y rigntones
        pending_alarm_intent.cancel();
        // The token is cancelled so it cannot be sent, and it is removed from AlarmManager so no
        // alarm stays registered with it.
        alarm_manager.cancel(pending_alarm_intent);

        // Deteniendo servicio en segundo plano
        stopService(intent);
        // Only the ringtone service for the cancelled kind is stopped; services for the other
        // kinds are not touched.
        if (tipo_alarma.equals("alarma_despertar")) {
            stopService(new Intent(this, RingtonePlayingService_despertar.class));
            EMDebug.log("_/ _/ _/ _/ _/ r_despertar Apagado r_despertar.stop();");
        }
        else {
            if (tipo_alarma.equals("alarma_dormir")) {
                stopService(new Intent(this, RingtonePlayingService_dormir.class));
                EMDebug.log("_/ _/ _/ _/ _/ r_dormir Apagado r_dormir.stop();");
            }
            else if (tipo_alarma.equals("power_nap")) {
                stopService(new Intent(this, RingtonePlayingService_power_nap.class));
            }
        }

        EMDebug.log("_-_-_-_-_  Cancelando la alarma  " + pending_alarm_intent_requestCode);

        // Regrsando a Home
        Intent i = new Intent(this, HomeActivity.class);
        // Starts a new HomeActivity; this activity is not finished here.
        this.startActivity(i);

    }

}
