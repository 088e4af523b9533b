/*
 * Shows the bedtimes or wake-up times that lie whole sleep cycles away from a time received in the
 * launching intent, and schedules an exact AlarmManager broadcast to AlarmReceiver when one of
 * them is tapped. onCreate reads the cycle length and display preferences, calls
 * calcula_horas_sueno to build six "HH:m_i" entries and writes them into the table buttons. A tap
 * goes through one of four alarm click handlers, which may ask for confirmation before calling
 * set_alarma. That method cancels a replaced alarm through eliminaAlarmaDescartada, schedules the
 * new one, records its request code and flags in SharedPreferences, then hides buttons and fades
 * rows through desactiva_boton. onCreate must run before any handler, since it fills
 * arr_horas_seleccionadas and valores_persistentes.
 */
package com.elroto.mejordormir;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ResultadoActivity extends AppCompatActivity {

    /**
     * Read from the intent extras in onCreate; any value other than "acostarse" is rewritten to
     * "levantarse" there, so later code only ever sees those two values.
     */
    String operacion = "";
    /**
     * Also from the extras; "dormir_ahora" hides the bedtime buttons, keeps both indicated-time
     * buttons hidden and makes set_alarma send the user back to HomeActivity right after
     * scheduling.
     */
    String opcion_indicada = "";
    int hora_indicada;
    int minuto_indicado;
    /**
     * Text of the requested time as shown on screen; it is only ever used as a label, while the
     * next field is the one parsed for arithmetic.
     */
    String hora_minuto_indicada_label;
    /**
     * The requested time as 24-hour text with hour and minute separated by ':'; it is split and
     * parsed as integers by calcula_horas_sueno and, for indicated-time alarms, by set_alarma.
     */
    String hora_minuto_s_h_24_indicada;
    /**
     * Minutes per cycle from preferences (default 90); every computed time is a whole multiple of
     * it away from the requested time, and the elapsed-time column shows it multiplied by 1 to 6.
     */
    int duracion_ciclo_en_minutos;
    /**
     * Six entries from calcula_horas_sueno; index 0 is one cycle away and index 5 six cycles away,
     * so cycle number n is always read back at index n - 1.
     */
    String[] arr_horas_seleccionadas;
    /**
     * How many table rows stay visible after the first one; it is stored as a string preference
     * and parsed, so a non-numeric stored value throws NumberFormatException in onCreate.
     */
    int ciclos_a_mostrar;
    int hora_minuto_en_minutos_indicada;
    int dif_min_alarma_dormir_y_media_noche;
    int dif_min_hora_consulta_y_alarma_dormir;
    int dif_min_hora_consulta_y_media_noche;
    int dif_min_alarma_dormir_y_alarma_despertar;
    /**
     * Broadcast of the most recent alarm; it is overwritten on each set_alarma call, while
     * cancellation rebuilds the intent from the stored request code rather than reading this
     * field.
     */
    PendingIntent pending_alarm_intent;
    AlarmManager alarm_manager;

    /**
     * Loaded once in onCreate from preferences; the click handlers use them only to decide whether
     * to ask before replacing an existing alarm of the same type.
     */
    boolean is_alarma_despertar_set;
    boolean is_alarma_dormir_set;
    boolean is_sistema_horario_24;

    /**
     * Written by the click handlers and read back inside the confirmation dialog callbacks, which
     * run later; each handler sets all three before showing the dialog so the callback acts on the
     * latest tap.
     */
    String tipo_boton = "";
    String tipo_alarma = "";
    String numero_ciclo = "";
    /**
     * Fixed notification IDs passed to AlarmReceiver and stored in preferences;
     * eliminaAlarmaDescartada cancels notifications by these same values, so changing one here
     * changes which notification gets removed.
     */
    int NOTIFICATION_ID_despertar = 587435;
    int NOTIFICATION_ID_dormir = 707647;

    SharedPreferences valores_persistentes;
    SharedPreferences.Editor miEditor;
    MetodosComunes mMetodosComunes;

    Context context;
    
    /**
     * One formatter both formats the current time and parses alarm times, so both sides of the
     * minute difference use the same pattern and the device time zone. It is lenient by default,
     * which lets "24:00" parse as midnight of the following day.
     */
    SimpleDateFormat format_hhmm_24h = new SimpleDateFormat("HH:mm");

    /**
     * Random request code of the latest alarm; it is also stored per alarm type in preferences so
     * the matching PendingIntent can be rebuilt and cancelled later.
     */
    int pending_alarm_intent_requestCode = 0;

    /**
     * Set to true only by the Yes button of a confirmation dialog, and reset by set_alarma
     * immediately after it removes the previous alarm of that type.
     */
    boolean sobre_escribir_alarma_despertar = false;
    boolean sobre_escribir_alarma_dormir = false;
    /**
     * These accumulate for the life of this activity: one records a tap on an indicated-time
     * button, the other a tap on a table button (or any alarm in "dormir_ahora" mode). When both
     * are true set_alarma stores is_alarma_doble_set and returns to HomeActivity.
     */
    boolean is_alarma_indicada_selected = false;
    boolean is_alarma_elegida_selected = false;
    
    boolean debug_de_alarma = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado);

        context = this.getBaseContext();

        EMDebug.log("_-_-_-_-_ ResultadoActivity onCreate() - - - - - - - - - - - - - - - -");

        AdView adView_r = (AdView) findViewById(R.id.adView_r);

        if (EMDebug.getDebugMode()) {    // modo comprobación con un dispositivo o emulador de pruebas
            EMDebug.log("ResultadoActivity onCreate() Publicidad modo DEBUG/DESARROLLO", Thread.currentThread().getStackTrace()[2].getLineNumber());
            
            // Registers the test device with the request, so debug builds receive test ads instead
            // of live ones.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            adView_r.loadAd(adRequest);
        } else {                            // modo de publicación final
            EMDebug.log("ResultadoActivity onCreate() Publicidad modo PRODUCCIÓN", Thread.currentThread().getStackTrace()[2].getLineNumber());
            AdRequest adRequest = new AdRequest.Builder().build();
            adView_r.loadAd(adRequest);
        }

        // ___auxiliar methods shared between activities_____________________________________________
        mMetodosComunes = new MetodosComunes(ResultadoActivity.this);

        // ___using my auxiliar method to set a background Color___________________________________
        ConstraintLayout resultadoConstraintLayout = (ConstraintLayout) findViewById(R.id.resultadoConstraintLayout);
        ImageView background_imageView = (ImageView) findViewById(R.id.imageView_background_r);

        // The layout gets a plain background color first, then MetodosComunes updates the
        // background image view on top of it.
        resultadoConstraintLayout.setBackgroundColor(mMetodosComunes.getColor_de_seguridad_fondo());
        mMetodosComunes.cambiaFondoActivity_imageView(background_imageView);

        valores_persistentes = PreferenceManager.getDefaultSharedPreferences(this);
        // Cycle length is stored as an int, but the number of rows to show is stored as a string
        // and parsed here; the defaults are 90 minutes and "3".
        duracion_ciclo_en_minutos = valores_persistentes.getInt("duracion_ciclo", 90); // 90 by default
        ciclos_a_mostrar = Integer.parseInt(valores_persistentes.getString("ciclos_a_mostrar", "3"));
        // These flags reflect alarms set earlier, including on previous visits to this screen;
        // here they only decide whether the confirmation dialogs appear.
        is_alarma_despertar_set = valores_persistentes.getBoolean("is_alarma_despertar_set", false);
        is_alarma_dormir_set    = valores_persistentes.getBoolean("is_alarma_dormir_set"   , false);
        // Only chooses between 24-hour and 12-hour display of the button times through
        // MetodosComunes; all computations stay in 24-hour minutes.
        is_sistema_horario_24 = valores_persistentes.getBoolean("sistema_horario_24", false);

        // ___Capturar valores elegidos en el Intent_______________________________________________

        Bundle bundle = this.getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, and equals is called on
        // operacion and opcion_indicada below, so the launching activity must supply at least the
        // operation and option extras.
        hora_minuto_indicada_label = bundle.getString("parametro_hora_label");
        hora_minuto_s_h_24_indicada = bundle.getString("parametro_hora_s_h_24");
        operacion = bundle.getString("parametro_operacion");
        opcion_indicada = bundle.getString("parametro_opcion");

        // ___Connect variables with elements on layout____________________________________________
        Button btn_set_alarm_dormir_indicada = (Button) findViewById(R.id.btn_set_alarm_dormir_indicada);
        Button btn_set_alarm_despertar_indicada = (Button) findViewById(R.id.btn_set_alarm_despertar_indicada);
        Button btn_set_alarm_dormir_1 = (Button) findViewById(R.id.btn_set_alarm_dormir_1);
        Button btn_set_alarm_dormir_2 = (Button) findViewById(R.id.btn_set_alarm_dormir_2);
        Button btn_set_alarm_dormir_3 = (Button) findViewById(R.id.btn_set_alarm_dormir_3);
        Button btn_set_alarm_dormir_4 = (Button) findViewById(R.id.btn_set_alarm_dormir_4);
        Button btn_set_alarm_dormir_5 = (Button) findViewById(R.id.btn_set_alarm_dormir_5);
        Button btn_set_alarm_dormir_6 = (Button) findViewById(R.id.btn_set_alarm_dormir_6);
        Button btn_set_alarm_1 = (Button) findViewById(R.id.btn_set_alarm_1);
        Button btn_set_alarm_2 = (Button) findViewById(R.id.btn_set_alarm_2);
        Button btn_set_alarm_3 = (Button) findViewById(R.id.btn_set_alarm_3);
        Button btn_set_alarm_4 = (Button) findViewById(R.id.btn_set_alarm_4);
        Button btn_set_alarm_5 = (Button) findViewById(R.id.btn_set_alarm_5);
        Button btn_set_alarm_6 = (Button) findViewById(R.id.btn_set_alarm_6);
        TextView tv_help_hora = (TextView) findViewById(R.id.textView_help_hora);
        TextView tv_help_duracion = (TextView) findViewById(R.id.textView_help_duracion);
        TextView description_1_r = (TextView) findViewById(R.id.description_1);
        TextView description_ciclo_r = (TextView) findViewById(R.id.description_ciclo);
        TextView description_3_r = (TextView) findViewById(R.id.description_3);
        TextView description_2_r = (TextView) findViewById(R.id.description_2);


        // Both indicated-time buttons start GONE; at most one is shown below, and only when the
        // option is not "dormir_ahora".
        btn_set_alarm_dormir_indicada.setVisibility(View.GONE); // hide
        btn_set_alarm_despertar_indicada.setVisibility(View.GONE); // hide

        // apply color purple to all buttons
        btn_set_alarm_dormir_indicada.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_despertar_indicada.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_dormir_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_1.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_dormir_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_2.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_dormir_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_3.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_dormir_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_4.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_dormir_5.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_5.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_dormir_6.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));
        btn_set_alarm_6.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5d2ea1")));

        // ___Set screen according to user choices________________________________________________

        String description_2_acostarse = getResources().getString(R.string.description_2_acostarse_r);
        String description_2_levantarse = getResources().getString(R.string.description_2_levantarse_r);

        String header_1_acostarse = getResources().getString(R.string.header_1_acostarse_r);
        String header_1_levantarse = getResources().getString(R.string.header_1_levantarse_r);

        tv_help_duracion.setText(this.getResources().getString(R.string.header_3_r));

        // In "dormir_ahora" mode the label moves into description_3 and every bedtime button is
        // hidden, leaving only the wake-up column to choose from.
        if (opcion_indicada.equals("dormir_ahora")) {
            description_3_r.setVisibility(View.VISIBLE);// Show
            description_3_r.setText(hora_minuto_indicada_label);
            btn_set_alarm_dormir_1.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_2.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_3.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_4.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_5.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_6.setVisibility(View.GONE);// Hide
        }

        // Example: with the default cycle this shows "90" followed by the localized cycle text.
        description_ciclo_r.setText(duracion_ciclo_en_minutos + " " + this.getResources().getString(R.string.description_ciclo));

        // Any non-default cycle swaps the first description for the custom-cycle wording.
        if (duracion_ciclo_en_minutos != 90) {
            description_1_r.setText(this.getResources().getString(R.string.description_1_r_custom));
        }

        // For "acostarse" the table keeps the bedtime buttons and hides the wake-up ones, and the
        // requested time itself is offered as a wake-up alarm through the indicated button.
        if (operacion.equals("acostarse")) {

            if (opcion_indicada.equals("dormir_ahora")) {
                // nothing to do, we keep all acostarse buttons
            } else {    // show btn despertar indicada
                // The button shows the on-screen label, while the alarm it sets is computed from
                // the 24-hour string, so the label format never affects scheduling.
                btn_set_alarm_despertar_indicada.setVisibility(View.VISIBLE);// Show
                btn_set_alarm_despertar_indicada.setText(hora_minuto_indicada_label);
            }

            btn_set_alarm_1.setVisibility(View.GONE);// Hide
            btn_set_alarm_2.setVisibility(View.GONE);// Hide
            btn_set_alarm_3.setVisibility(View.GONE);// Hide
            btn_set_alarm_4.setVisibility(View.GONE);// Hide
            btn_set_alarm_5.setVisibility(View.GONE);// Hide
            btn_set_alarm_6.setVisibility(View.GONE);// Hide

            description_2_r.setText(description_2_levantarse);
            tv_help_hora.setText(header_1_acostarse);

        } else {//levantarse

            // Every operation other than "acostarse" is normalized here, so calcula_horas_sueno
            // and the AlarmReceiver extras only see the two known values.
            operacion = "levantarse";

            if (opcion_indicada.equals("dormir_ahora")) {
                // nothing to do, we keep all levantarse buttons
            } else {    // show btn dormir indicada
                // For wake-up mode the requested time is offered as a bedtime alarm, and the table
                // keeps only the wake-up buttons.
                btn_set_alarm_dormir_indicada.setVisibility(View.VISIBLE);// Show
                btn_set_alarm_dormir_indicada.setText(hora_minuto_indicada_label);
            }

            btn_set_alarm_dormir_1.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_2.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_3.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_4.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_5.setVisibility(View.GONE);// Hide
            btn_set_alarm_dormir_6.setVisibility(View.GONE);// Hide

            description_2_r.setText(description_2_acostarse);
            tv_help_hora.setText(header_1_levantarse);

        }// if (operacion.equals("acostarse"))

        // ___Show only the amount of rows we need, according to user preferences__________________

        TableLayout mi_tabla = (TableLayout) findViewById(R.id.tabla_resultado);// Connect TableLayout with Java object

        // Child 0 is always kept; children 1 to ciclos_a_mostrar stay visible and later ones are
        // hidden. Example: with "3", children 0 to 3 remain and children 4 onwards become GONE.
        // Every child must be a TableRow or the cast throws.
        for (int i = 0; i < mi_tabla.getChildCount(); i++) {
            TableRow mi_fila = (TableRow) mi_tabla.getChildAt(i);
            if (i > ciclos_a_mostrar) {
                mi_fila.setVisibility(View.GONE);
            }
        }

        // ___Show Results on App__________________________________________________________________

        TextView textView_acumulado_6 = (TextView) findViewById(R.id.textView_acumulado_6_c);
        TextView textView_acumulado_5 = (TextView) findViewById(R.id.textView_acumulado_5_c);
        TextView textView_acumulado_4 = (TextView) findViewById(R.id.textView_acumulado_4_c);
        TextView textView_acumulado_3 = (TextView) findViewById(R.id.textView_acumulado_3_c);
        TextView textView_acumulado_2 = (TextView) findViewById(R.id.textView_acumulado_2_c);
        TextView textView_acumulado_1 = (TextView) findViewById(R.id.textView_acumulado_1_c);

        // Computed once here and kept in the field, because set_alarma later reads the chosen
        // entry back from this array by cycle number.
        arr_horas_seleccionadas = calcula_horas_sueno(operacion, hora_minuto_s_h_24_indicada);

        String[] hora_minuto_6;
        // Each entry looks like "05:30_5"; only the part before '_' is the time, and the suffix is
        // the array index.
        hora_minuto_6 = arr_horas_seleccionadas[5].split("_");
        // The elapsed column is cycle length times the number of cycles; with 90 minutes this row
        // shows 540 minutes as "9:00". Both buttons of the row get the same time text, and which
        // one is visible was settled above.
        textView_acumulado_6.setText(minutos_a_horas_minutos(duracion_ciclo_en_minutos * 6) + " ");
        btn_set_alarm_dormir_6.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_6[0], is_sistema_horario_24));
        btn_set_alarm_6.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_6[0], is_sistema_horario_24));

        String[] hora_minuto_5;
        hora_minuto_5 = arr_horas_seleccionadas[4].split("_");
        textView_acumulado_5.setText(minutos_a_horas_minutos(duracion_ciclo_en_minutos * 5) + " ");
        btn_set_alarm_dormir_5.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_5[0], is_sistema_horario_24));
        btn_set_alarm_5.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_5[0], is_sistema_horario_24));

        String[] hora_minuto_4;
        hora_minuto_4 = arr_horas_seleccionadas[3].split("_");
        textView_acumulado_4.setText(minutos_a_horas_minutos(duracion_ciclo_en_minutos * 4) + " ");
        btn_set_alarm_dormir_4.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_4[0], is_sistema_horario_24));
        btn_set_alarm_4.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_4[0], is_sistema_horario_24));

        String[] hora_minuto_3;
        hora_minuto_3 = arr_horas_seleccionadas[2].split("_");
        textView_acumulado_3.setText(minutos_a_horas_minutos(duracion_ciclo_en_minutos * 3) + " ");
        btn_set_alarm_dormir_3.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_3[0], is_sistema_horario_24));
        btn_set_alarm_3.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_3[0], is_sistema_horario_24));

        String[] hora_minuto_2;
        hora_minuto_2 = arr_horas_seleccionadas[1].split("_");
        textView_acumulado_2.setText(minutos_a_horas_minutos(duracion_ciclo_en_minutos * 2) + " ");
        btn_set_alarm_dormir_2.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_2[0], is_sistema_horario_24));
        btn_set_alarm_2.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_2[0], is_sistema_horario_24));

        String[] hora_minuto_1;
        hora_minuto_1 = arr_horas_seleccionadas[0].split("_");
        textView_acumulado_1.setText(minutos_a_horas_minutos(duracion_ciclo_en_minutos * 1) + " ");
        btn_set_alarm_dormir_1.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_1[0], is_sistema_horario_24));
        btn_set_alarm_1.setText(mMetodosComunes.set_formato_sistema_horario(hora_minuto_1[0], is_sistema_horario_24));

    }// onCreate

    /**
     * Starts from the parsed time in minutes since midnight and steps one cycle per iteration,
     * backwards for "acostarse" and forwards otherwise, wrapping into 0..1439. Each step is
     * written as a zero-padded hour, ':', the minute without padding, '_' and the index. Example,
     * "levantarse" from "23:00" with 90-minute cycles: 1380 + 90 = 1470 wraps to 30, giving
     * "00:30_0"; the next step, 120, gives "02:0_1".
     */
    public String[] calcula_horas_sueno(String operacion, String alarma_indicada) {

        String[] arr = new String[6];

        int hora;
        int minuto;
        int acumulado_minutos = 0;
    
        // The input must hold hour and minute separated by ':' with both parts purely numeric, or
        // parseInt throws; trailing text such as " pm" after the minute is not accepted.
        String[] parts = alarma_indicada.split(":");
    
        hora = Integer.parseInt(parts[0]);
        minuto = Integer.parseInt(parts[1]);

        // Minutes since midnight; example "07:30" gives 7 * 60 + 30 = 450.
        acumulado_minutos = (hora * 60) + minuto;

        // calcula horas a ajustarse en funcion de la hora indicada, duracion ciclo y cantidad de muestras
        for (int i = 0; i < 6; i++) {

            if (operacion.equals("acostarse")) {
                acumulado_minutos -= duracion_ciclo_en_minutos;
            } else {
                acumulado_minutos += duracion_ciclo_en_minutos;
            }

            // keep the value inside one day
            if (acumulado_minutos < 0) {
                acumulado_minutos += 1440;
            }
            if (acumulado_minutos > 1439) {
                acumulado_minutos -= 1440;
            }// 1440 = 86400000 miliseconds

            int trozo_hora = trozo_hora(acumulado_minutos);    // gets an hour like 5 out of 5:45
            String trozo_hora_str = "" + trozo_hora;
            int trozo_minuto = trozo_minuto(acumulado_minutos);    // gets a minute like 45 out of 5:45
            String trozo_minuto_str = "" + trozo_minuto;

            if (trozo_hora < 10) {
                trozo_hora_str = "0" + trozo_hora_str;
            }

            arr[i] = trozo_hora_str + ":" + trozo_minuto_str + "_" + i;

        }// for

        return arr;

    }// calcula_horas_sueno

    /**
     * Divides in float and truncates toward zero, so for the non-negative input used here it
     * equals minutos_actual / 60; example 345 gives 5.75, which becomes 5.
     */
    public int trozo_hora(int minutos_actual) {

        float tmp;
        
        tmp = (float) minutos_actual / 60;
        return (int) tmp;

    }// trozo_hora()

    /**
     * Takes the fractional part of the hours value and scales it back to minutes. Example: 345 /
     * 60 = 5.75, and the fraction 0.75 times 60 gives 45.
     */
    public int trozo_minuto(int f_minutos_actual) {

        float tmp_minutos;
        tmp_minutos = (float) f_minutos_actual / 60;   // obtiene ej: 17,5

        tmp_minutos = ((tmp_minutos - (int) tmp_minutos) * 60);    // obtiene ej: 30

        // round, not truncate: the float product can fall just short of the whole minute (61 gives 0.99...)
        return Math.round(tmp_minutos);

    }// trozo_minuto

    /**
     * Formats a duration as hours, ':' and two-digit minutes, without wrapping at 24 hours.
     * Example: 540 gives "9:00", 135 gives "2:15", and 1800 gives "30:00".
     */
    public String minutos_a_horas_minutos(int minutos) {

        int resto = minutos % 60;
        String s_resto;
        s_resto = Integer.toString(resto);
        if (s_resto.length() == 1) {
            s_resto = "0" + s_resto;
        }
        return (minutos / 60) + ":" + s_resto;
    }

    /**
     * Converts "h:mm" text, optionally followed by a space and am/pm, into minutes since midnight.
     * Example: "7:30" gives 450 and "7:30 pm" gives 19 * 60 + 30 = 1170.
     */
    public int hora_calendar_a_minutos(String s_proxima_alarma_despertar){    //recibe "7:30"
        int hora_en_minutos = 0; int solo_hora = 0; int solo_minutos =0;

        String[] parts = s_proxima_alarma_despertar.split(":");
        solo_hora = Integer.parseInt(parts[0]);

        // chequear si hay am / pm
        if (parts[1].indexOf(" ") >= 0) {
            String[] minutos_dos_partes = parts[1].split(" ");
            solo_minutos = Integer.parseInt(minutos_dos_partes[0]);

            if (minutos_dos_partes[1].equals("pm") || minutos_dos_partes[1].equals("PM")) {
                EMDebug.log("=-_-_-_-_-_-_  solo_hora = solo_hora + 12");
                // Only pm hours below 12 move forward, so "12:15 pm" stays at 12 * 60 + 15 = 735.
                if (solo_hora < 12) {
                    solo_hora = solo_hora + 12;
                }
            }
        } else {
            solo_minutos = Integer.parseInt(parts[1]);
        }

        hora_en_minutos = ((solo_hora * 60) + solo_minutos);// "1.20" to 1.20am in minutes

        return hora_en_minutos;
    }

    /**
     * Parses both times as instants on the same day and subtracts; when the alarm is earlier than
     * now it adds the time left until midnight to the time since midnight. For times within one
     * day the result is the minutes until the next occurrence of the alarm, from 0 to 1439, and it
     * is 0 when either string fails to parse.
     */
    public int diferencia_currentTime_alarma_en_minutos(String hora_actual_txt, String hora_alarma_txt) {

        EMDebug.log("diferencia_currentTime_alarma_en_minutos currentTime: " + hora_actual_txt);
        EMDebug.log("diferencia_currentTime_alarma_en_minutos alarmTime: " + hora_alarma_txt);

        int resultado_alarma_en_minutos = 0;

        Date currentTime = null, alarmTime = null;

        try {
            // Both strings are parsed as times on the same epoch day, so subtracting their
            // millisecond values gives the offset within that day.
            currentTime = format_hhmm_24h.parse(hora_actual_txt);
            alarmTime = format_hhmm_24h.parse(hora_alarma_txt);

            long difference = alarmTime.getTime() - currentTime.getTime();
            // alarm is on the next day
            if (difference < 0) {
                EMDebug.log("if(difference<0) TRUE");
                // Example: now "23:00", alarm "01:30": the raw difference is -21.5 hours, so it
                // becomes (24:00 - 23:00) + (01:30 - 00:00) = 1 h + 1.5 h, giving 150 minutes.
                // Parsing "24:00" relies on the lenient formatter.
                Date dateMax = format_hhmm_24h.parse("24:00");
                Date dateMin = format_hhmm_24h.parse("00:00");
                difference = (dateMax.getTime() - currentTime.getTime()) + (alarmTime.getTime() - dateMin.getTime());
            }
            // drop whole days, then convert the rest to hours and minutes
            long resto = (difference - (1000 * 60 * 60 * 24 * (int) (difference / (1000 * 60 * 60 * 24))));
            // resto holds less than a day in milliseconds; whole hours become minutes and the
            // remaining milliseconds are floored to minutes, so seconds are dropped. Example:
            // 9,000,000 ms is 2 hours (120) plus 1,800,000 ms (30), giving 150.
            int hours = (int) (resto / (1000 * 60 * 60));
            resultado_alarma_en_minutos = hours * 60;
            resto = resto - (1000 * 60 * 60 * hours);
            resultado_alarma_en_minutos += (int) (resto / (1000 * 60));

        } catch (ParseException e) {
            // On a parse failure the result stays 0, which set_alarma outside debug mode schedules
            // for the current moment.
            EMDebug.log("Exception e" + e);
        }

        return resultado_alarma_en_minutos;

    }// diferencia_currentTime_alarma_en_minutos

    /**
     * Click handler for the table's wake-up buttons. If a wake-up alarm was already recorded when
     * this screen opened, a dialog asks first, and only Yes marks the old alarm for removal and
     * calls set_alarma; No just closes the dialog. Otherwise set_alarma runs straight away.
     */
    public void set_alarma_despertar(View view) {

        // The button's tag must hold its cycle number as text, "1" to "6"; set_alarma and
        // desactiva_boton parse it as an integer.
        String s_numero_ciclo = view.getTag().toString();    // 4 // 3 // 2 // 1

        // Uses the flag loaded in onCreate; set_alarma records the new state only in preferences,
        // so this screen keeps the value it opened with.
        boolean is_set_boton = is_alarma_despertar_set;
        tipo_boton = "alarma_elegida";
        tipo_alarma = "alarma_despertar";//will tell me if I can turn off alarm later on
        numero_ciclo = s_numero_ciclo;

        // Only an alarm of the same type triggers the question; an existing bedtime alarm never
        // blocks setting a wake-up one.
        if (is_set_boton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.r_confirmation_titulo));
            builder.setMessage(getResources().getString(R.string.r_confirmation_mensaje_despertar));
            builder.setPositiveButton(getResources().getString(R.string.r_confirmation_texto_positivo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The overwrite flag must be set before set_alarma runs, because that method
                    // checks it first and deletes the old alarm before scheduling the new one.
                    sobre_escribir_alarma_despertar = true;
                    set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.r_confirmation_texto_negativo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
        }

    }// set_alarma_despertar()

    /**
     * Same flow as set_alarma_despertar, but for the indicated wake-up button: it records
     * tipo_boton "alarma_indicada", and its tag is expected to be "0" so that set_alarma uses the
     * requested time rather than a table entry.
     */
    public void set_alarma_despertar_indicada(View view) {

        // the "select alarma despertar indicada" button is only visible in "acostarse" operation
        String s_numero_ciclo = view.getTag().toString();    // '0'
        boolean is_set_boton = is_alarma_despertar_set;
        tipo_boton = "alarma_indicada";//will tell me if I can turn off alarm later on
        tipo_alarma = "alarma_despertar";
        numero_ciclo = s_numero_ciclo;

        if (is_set_boton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.r_confirmation_titulo));
            builder.setMessage(getResources().getString(R.string.r_confirmation_mensaje_despertar));
            builder.setPositiveButton(getResources().getString(R.string.r_confirmation_texto_positivo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sobre_escribir_alarma_despertar = true;
                    set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.r_confirmation_texto_negativo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
        }

    }

    /**
     * Bedtime counterpart of set_alarma_despertar: it checks is_alarma_dormir_set, shows the
     * bedtime confirmation text and, on Yes, marks the previous bedtime alarm for removal.
     */
    public void set_alarma_dormir(View view) {

        String s_numero_ciclo = view.getTag().toString(); // 4 3 2 1

        boolean is_set_boton = is_alarma_dormir_set;
        tipo_boton = "alarma_elegida";
        tipo_alarma = "alarma_dormir";
        numero_ciclo = s_numero_ciclo;

        if (is_set_boton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.r_confirmation_titulo));
            builder.setMessage(getResources().getString(R.string.r_confirmation_mensaje_dormir));
            builder.setPositiveButton(getResources().getString(R.string.r_confirmation_texto_positivo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sobre_escribir_alarma_dormir = true;
                    set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.r_confirmation_texto_negativo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
        }

    }// set_alarma_dormir(

    /**
     * Bedtime counterpart of set_alarma_despertar_indicada, used by the indicated-time button
     * shown in wake-up mode; its tag is expected to be "0".
     */
    public void set_alarma_dormir_indicada(View view) {

        String s_numero_ciclo = view.getTag().toString();    // '0'
        boolean is_set_boton = is_alarma_dormir_set;
        tipo_boton = "alarma_indicada";//will tell me if I can turn off alarm later on
        tipo_alarma = "alarma_dormir";
        numero_ciclo = s_numero_ciclo;

        if (is_set_boton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.r_confirmation_titulo));
            builder.setMessage(getResources().getString(R.string.r_confirmation_mensaje_dormir));
            builder.setPositiveButton(getResources().getString(R.string.r_confirmation_texto_positivo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sobre_escribir_alarma_dormir = true;
                    set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.r_confirmation_texto_negativo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            set_alarma(tipo_alarma, numero_ciclo, tipo_boton);
        }
    }// set_alarma_dormir_indicada(

    // ___set_alarm()__________________________________________________________
    public void set_alarma(String s_tipo_alarma, String s_numero_ciclo, String s_tipo_boton) {

        EMDebug.log("ResultadoActivity set_alarma(String s_tipo_alarma, String s_numero_ciclo, String s_tipo_boton) ");

        // Removing the old alarm comes first because eliminaAlarmaDescartada clears the stored set
        // flag and the code below sets it again; in the reverse order the new alarm would end up
        // recorded as unset.
        if (sobre_escribir_alarma_despertar) { // the user chose YES, to replace this alarma for a new one
            sobre_escribir_alarma_despertar = false; // toggle false
            eliminaAlarmaDescartada("despertar");
        }
        // Each flag is checked separately, but only the dialog of the matching type sets one, and
        // set_alarma resets it right away, so a single tap removes at most the alarm it replaces.
        if (sobre_escribir_alarma_dormir) {
            sobre_escribir_alarma_dormir = false; // toggle false
            eliminaAlarmaDescartada("dormir");
        }

        // Selection flags only ever become true here; they drive the double-alarm preference and
        // the return to HomeActivity further down.
        if (s_tipo_boton.equals("alarma_elegida")) {
            is_alarma_elegida_selected = true;
        } else if (s_tipo_boton.equals("alarma_indicada")) {
            is_alarma_indicada_selected = true;
        }

        // cycle number 6..1 maps to index 0..5, anything else to 0
        int indice_ciclo = 0;

        // This reverse index is only sent to AlarmReceiver; the time itself is read below at
        // position n - 1 of arr_horas_seleccionadas. Example: cycle "2" gives indice_ciclo 4 but
        // reads arr_horas_seleccionadas[1].
        switch (s_numero_ciclo) {
            case "6":
                indice_ciclo = 0;
                break;
            case "5":
                indice_ciclo = 1;
                break;
            case "4":
                indice_ciclo = 2;
                break;
            case "3":
                indice_ciclo = 3;
                break;
            case "2":
                indice_ciclo = 4;
                break;
            case "1":
                indice_ciclo = 5;
                break;
        }

        int horaAlarmaElegida;
        int minutoAlarmaElegida;

        String mArrSplittedTime[];
        EMDebug.log("s_numero_ciclo " + s_numero_ciclo);
    
        // Tag "0" belongs to the indicated-time buttons, whose alarm is the requested time itself
        // rather than a computed entry.
        if(s_numero_ciclo.equals("0")){
            EMDebug.log("s_tipo_boton " + s_tipo_boton);
            String[] partes_alarma_elegida = hora_minuto_s_h_24_indicada.split(":");
            horaAlarmaElegida = Integer.parseInt(partes_alarma_elegida[0]);
            minutoAlarmaElegida = Integer.parseInt(partes_alarma_elegida[1]);

        }else{

            // Uses the field numero_ciclo, which every handler sets equal to s_numero_ciclo before
            // calling. The entry is cut at '_' and then at any space. Example: cycle "3" reads
            // index 2, and "04:0_2" becomes "04:0", that is 4 hours and 0 minutes.
            String cleared_string = arr_horas_seleccionadas[Integer.parseInt(numero_ciclo) - 1].split("_")[0].split(" ")[0];

            // [0] is the hour, [1] the minutes
            mArrSplittedTime = cleared_string.split(":");

            // If parsing fails, the time falls back to 0:0 instead of aborting the call.
            horaAlarmaElegida = 0;
            minutoAlarmaElegida = 0;

            try {
                horaAlarmaElegida = Integer.parseInt(mArrSplittedTime[0]);
                minutoAlarmaElegida = Integer.parseInt(mArrSplittedTime[1]);

            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }

        }

        // Kept unpadded, for example "4:0"; this text is both parsed for the countdown and stored
        // as the configured time in preferences.
        String reserva_horaAlarmaElegida = horaAlarmaElegida + ":" + minutoAlarmaElegida;

        // The current time is reduced to hours and minutes here, but my_calendar below keeps its
        // seconds, so the alarm fires the computed minute count after now rather than on the
        // minute boundary. Example: at 21:00:45 an alarm for 22:10 fires at 22:10:45.
        Date currentDate = Calendar.getInstance().getTime();
        String currentTime = format_hhmm_24h.format(currentDate);

        // configure future moment
        Calendar my_calendar = Calendar.getInstance();

        int minutos_to_wake_up;
        minutos_to_wake_up = diferencia_currentTime_alarma_en_minutos(currentTime, reserva_horaAlarmaElegida);

        EMDebug.log("my_calendar " + my_calendar.getTime() + "<---", Thread.currentThread().getStackTrace()[2].getLineNumber());

        // In debug mode the computed time is ignored and the alarm fires a few seconds from now:
        // 15 for wake-up, 20 for bedtime, 10 for any other type.
        if (EMDebug.getDebugMode()) {
            // set seconds
            int segundos_to_wake_up = 10;
            if (s_tipo_alarma.equals("alarma_despertar")) {
                segundos_to_wake_up = 15;
            } else if (s_tipo_alarma.equals("alarma_dormir")) {
                segundos_to_wake_up = 20;
            }
            my_calendar.add(Calendar.SECOND, segundos_to_wake_up);
            EMDebug.log("_-_-_-_-_ "+horaAlarmaElegida +" "+ minutoAlarmaElegida + " in " + segundos_to_wake_up +" seconds");

       } else {
            // Example: now 23:00 and target 01:30 give 150 minutes, so the calendar moves to 01:30
            // of the next day, with Calendar arithmetic handling the date change.
            my_calendar.add(Calendar.MINUTE, minutos_to_wake_up);
            EMDebug.log("minutos " + minutos_to_wake_up+"<---", Thread.currentThread().getStackTrace()[2].getLineNumber());
            EMDebug.log("horas " + (minutos_to_wake_up / 60)+"<---", Thread.currentThread().getStackTrace()[2].getLineNumber());
            EMDebug.log("my_calendar add " + my_calendar.getTime() +"<---", Thread.currentThread().getStackTrace()[2].getLineNumber());
            EMDebug.log("my_calendar.getTimeInMillis()  " + my_calendar.getTimeInMillis()+"<---", Thread.currentThread().getStackTrace()[2].getLineNumber());

        }// else

        // write time in miliseconds for the time_to_wake_up
        Long time_to_wake_up_ms;
        time_to_wake_up_ms = my_calendar.getTimeInMillis();

        EMDebug.log("time_to_wake_up  " + time_to_wake_up_ms+"<---");

        // strings for the notification
        String notification_title_acostarse = getResources().getString(R.string.notification_title_acostarse);
        String notification_message_acostarse = getResources().getString(R.string.notification_message_acostarse);

        String notification_title_levantarse = getResources().getString(R.string.notification_title_levantarse);
        String notification_message_levantarse = getResources().getString(R.string.notification_message_levantarse);

        // The receiver gets what it needs through these extras; wake-up alarms carry the
        // levantarse notification strings and bedtime alarms the acostarse ones.
        Intent bootIntent = new Intent(ResultadoActivity.this, AlarmReceiver.class);

        // pass string values for the notification message
        if (s_tipo_alarma.equals("alarma_despertar")) {
            bootIntent.putExtra("noti_title", notification_title_levantarse);
            bootIntent.putExtra("noti_message", notification_message_levantarse);
        } else if (s_tipo_alarma.equals("alarma_dormir")) {
            bootIntent.putExtra("noti_title", notification_title_acostarse);
            bootIntent.putExtra("noti_message", notification_message_acostarse);
        }

        // tipo_boton and numero_ciclo come from the fields the click handler set, operacion is
        // either "acostarse" or "levantarse", and tipo_alarma comes from the parameter.
        bootIntent.putExtra("tipo_boton", tipo_boton);
        bootIntent.putExtra("numero_ciclo", numero_ciclo);
        bootIntent.putExtra("indice_ciclo", String.valueOf(indice_ciclo));
        bootIntent.putExtra("operacion", operacion);
        bootIntent.putExtra("tipo_alarma", s_tipo_alarma);//will let me know if I can turn off alarm later on
        // nextInt(102280) yields 0..102279, so the code lies in 12345..114624; drawing a fresh
        // value per alarm gives each PendingIntent its own request code, so setting one alarm type
        // does not replace the other.
        pending_alarm_intent_requestCode = new Random().nextInt(102280) + 12345;
        bootIntent.putExtra("requestCode", pending_alarm_intent_requestCode);//to destroy alarm
        bootIntent.putExtra("NOTIFICATION_ID_despertar", NOTIFICATION_ID_despertar);
        bootIntent.putExtra("NOTIFICATION_ID_dormir", NOTIFICATION_ID_dormir);

        // In "dormir_ahora" mode a single alarm completes the selection, so the elegida flag is
        // forced on before the double-alarm flag is computed.
        if (opcion_indicada.equals("dormir_ahora")) {
            is_alarma_elegida_selected = true;
        }

        // ---write values to shared preferences---
        miEditor = valores_persistentes.edit();
        // The fixed notification IDs are saved alongside the per-type values written below.
        miEditor.putInt("NOTIFICATION_ID_despertar", NOTIFICATION_ID_despertar);
        miEditor.putInt("NOTIFICATION_ID_dormir", NOTIFICATION_ID_dormir);

        // is the integer which you must use to destroy alarm
        if (s_tipo_alarma.equals("alarma_despertar")) {
            // Stores, per type, the request code needed to rebuild and cancel this alarm, the
            // countdown in minutes, the target time and the set flag that onCreate and
            // eliminaAlarmaDescartada read.
            miEditor.putInt("last_requestCode_despertar", pending_alarm_intent_requestCode);
            miEditor.putInt("alarma_despertar_duracion_en_minutos", minutos_to_wake_up);
            miEditor.putString("alarma_despertar_hora_configurada", reserva_horaAlarmaElegida);
            miEditor.putBoolean("is_alarma_despertar_set", true);
        } else if (s_tipo_alarma.equals("alarma_dormir")) {
            miEditor.putInt("last_requestCode_dormir", pending_alarm_intent_requestCode);
            miEditor.putInt("alarma_dormir_duracion_en_minutos", minutos_to_wake_up);
            miEditor.putString("alarma_dormir_hora_configurada", reserva_horaAlarmaElegida);
            miEditor.putBoolean("is_alarma_dormir_set", true);
        }

        // determine if both alarms (indicada and elegida) were selected
        if (is_alarma_indicada_selected && is_alarma_elegida_selected) {
            miEditor.putBoolean("is_alarma_doble_set", true);
        } else {
            miEditor.putBoolean("is_alarma_doble_set", false);
        }

        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // later read from the same preferences object sees the new values.
        miEditor.apply();
        // --- commit to shared preferences---

        pending_alarm_intent = PendingIntent.getBroadcast(this, pending_alarm_intent_requestCode, bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        alarm_manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP with setExact fires at that wall-clock instant and wakes the device if it
        // sleeps. FLAG_UPDATE_CURRENT above replaces the extras only when a PendingIntent with the
        // same request code already exists.
        if (alarm_manager != null) {
            alarm_manager.setExact(AlarmManager.RTC_WAKEUP, time_to_wake_up_ms, pending_alarm_intent);
        } else {
            EMDebug.log("ResultadoActivity set_alarma alarm_manager is null", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        // ___Deactivate button that we clicked____
        desactiva_boton(s_tipo_alarma, numero_ciclo, tipo_boton);

        // show a little Toast to inform the user
        int h = minutos_to_wake_up / 60;
        // Splits the countdown into hours and remaining minutes before formatting. Example: 150
        // gives h = 2 and "2:30"; 125 gives "2:5", which set_formato_sistema_horario_label_toast
        // receives unpadded.
        String time_label_toast = h + ":" + (minutos_to_wake_up - (h * 60));//2:30
        // get custom form according to user preferences
        time_label_toast = mMetodosComunes.set_formato_sistema_horario_label_toast(time_label_toast, is_sistema_horario_24);

        // In "dormir_ahora" mode the wake-up toast is shown and the user goes straight back to
        // HomeActivity.
        if (opcion_indicada.equals("dormir_ahora")) {
            Toast.makeText(this, "" + getResources().getString(R.string.r_toast_alarma_despertar_activada) + " " + time_label_toast, Toast.LENGTH_LONG).show();
            Intent intent_home = new Intent(this, HomeActivity.class);
            startActivity(intent_home);
        } else if (s_tipo_alarma.equals("alarma_despertar")) {
            Toast.makeText(this, "" + getResources().getString(R.string.r_toast_alarma_despertar_activada) + " " + time_label_toast, Toast.LENGTH_LONG).show();
        } else if (s_tipo_alarma.equals("alarma_dormir")) {
            Toast.makeText(this, "" + getResources().getString(R.string.r_toast_alarma_dormir_activada) + " " + time_label_toast, Toast.LENGTH_LONG).show();
        }

        // both alarms are set: go home
        if (is_alarma_indicada_selected && is_alarma_elegida_selected) {
            // Once both an indicated-time and a table alarm are chosen there is nothing left to
            // pick on this screen.
            Intent intent_home = new Intent(this, HomeActivity.class);
            startActivity(intent_home);
        }


    }//set_alarma

    /**
     * Undoes the stored alarm of one type, "despertar" or "dormir": clears its set flag, rebuilds
     * the matching broadcast PendingIntent from the saved request code, stops that type's ringtone
     * service, cancels the alarm and removes that type's notification. Any other argument cancels
     * with request code 0 and stops no ringtone service.
     */
    public void eliminaAlarmaDescartada(String f_tipo) {

        EMDebug.log("ResultadoActivity eliminaAlarmaDescartada", Thread.currentThread().getStackTrace()[2].getLineNumber());

        boolean es_alarma_despertar = false;
        boolean es_alarma_dormir = false;

        // The argument must match exactly; set_alarma passes these two literals.
        es_alarma_despertar = f_tipo.equals("despertar");
        es_alarma_dormir = f_tipo.equals("dormir");

        // get states from shared preference
        SharedPreferences.Editor miEditor = valores_persistentes.edit();

        int last_requestCode = 0;
        if (es_alarma_despertar == true) {
            miEditor.putBoolean("is_alarma_despertar_set", false);
            // 0 is the default when no request code was ever stored for this type.
            last_requestCode = valores_persistentes.getInt("last_requestCode_despertar", 0);
        } else if (es_alarma_dormir == true) {
            miEditor.putBoolean("is_alarma_dormir_set", false);
            last_requestCode = valores_persistentes.getInt("last_requestCode_dormir", 0);
        }
        // The set flag is cleared whether or not an alarm is still pending.
        miEditor.apply();

        // rebuild the pending intent of the last alarm
        Intent bootIntent = new Intent(ResultadoActivity.this, AlarmReceiver.class);
        // PendingIntent matching compares action, data, type, component and categories but not
        // extras, so this bare intent with the same receiver and request code finds the one
        // set_alarma created with extras.
        PendingIntent pending_alarm_intent = PendingIntent.getBroadcast(this, last_requestCode, bootIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        EMDebug.log("ResultadoActivity eliminaAlarmaDescartada " + f_tipo + " last_requestCode " + last_requestCode, Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (es_alarma_despertar == true) {
            stopService(new Intent(ResultadoActivity.this, RingtonePlayingService_despertar.class));
            EMDebug.log("ResultadoActivity eliminaAlarmaDescartada # 6 Apagara la alarma, si esta sonando y Notificaciones despertar", Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else if (es_alarma_dormir == true) {
            Intent intent_notificacion = new Intent(ResultadoActivity.this, RingtonePlayingService_dormir.class);
            EMDebug.log("ResultadoActivity eliminaAlarmaDescartada # 6 Apagara la alarma, si esta sonando y Notificaciones dormir", Thread.currentThread().getStackTrace()[2].getLineNumber());
            stopService(intent_notificacion);
        }

        // destroy the alarm
        AlarmManager cancel_alarm_mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Both steps are taken: cancel() invalidates the PendingIntent itself, and
        // AlarmManager.cancel removes any alarm scheduled with a matching intent.
        pending_alarm_intent.cancel();
        cancel_alarm_mgr.cancel(pending_alarm_intent);
        stopService(bootIntent);

        NotificationManager cancel_notification_mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (es_alarma_despertar ) {
            // Uses the fixed IDs, so only notifications posted under these IDs are removed.
            cancel_notification_mgr.cancel(NOTIFICATION_ID_despertar);
            EMDebug.log("ResultadoActivity eliminaAlarmaDescartada Cancelando NOTIFICATION_ID_despertar" + NOTIFICATION_ID_despertar, Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else if (es_alarma_dormir) {
            cancel_notification_mgr.cancel(NOTIFICATION_ID_dormir);
            EMDebug.log("ResultadoActivity eliminaAlarmaDescartada Cancelando NOTIFICATION_ID_dormir" + NOTIFICATION_ID_dormir, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        EMDebug.log("ResultadoActivity eliminaAlarmaDescartada Cancelando la alarma " + last_requestCode, Thread.currentThread().getStackTrace()[2].getLineNumber());

    }

    /**
     * Updates the screen after an alarm is set. Indicated-time taps hide whichever indicated
     * button is showing; table taps hide the chosen button, then either return to HomeActivity,
     * when the other button in that row was already hidden by an earlier tap, or fade out every
     * other row.
     */
    public void desactiva_boton(String f_tipo_alarma, String f_s_numero_ciclo, String f_tipo_boton) {
    
        int numero_ciclo;

        // Indicated-time calls pass "0", which parses but matches no case below, since that path
        // takes the first branch.
        numero_ciclo = Integer.parseInt(f_s_numero_ciclo);
    
        Button btn_dormir_despertar_indicada = (Button) findViewById(R.id.btn_set_alarm_dormir_indicada);
        Button btn_acostarse_despertar_indicada = (Button) findViewById(R.id.btn_set_alarm_despertar_indicada);

        Button btn_despertar_6 = (Button) findViewById(R.id.btn_set_alarm_6);
        Button btn_despertar_5 = (Button) findViewById(R.id.btn_set_alarm_5);
        Button btn_despertar_4 = (Button) findViewById(R.id.btn_set_alarm_4);
        Button btn_despertar_3 = (Button) findViewById(R.id.btn_set_alarm_3);
        Button btn_despertar_2 = (Button) findViewById(R.id.btn_set_alarm_2);
        Button btn_despertar_1 = (Button) findViewById(R.id.btn_set_alarm_1);
    
        Button btn_dormir_6 = (Button) findViewById(R.id.btn_set_alarm_dormir_6);
        Button btn_dormir_5 = (Button) findViewById(R.id.btn_set_alarm_dormir_5);
        Button btn_dormir_4 = (Button) findViewById(R.id.btn_set_alarm_dormir_4);
        Button btn_dormir_3 = (Button) findViewById(R.id.btn_set_alarm_dormir_3);
        Button btn_dormir_2 = (Button) findViewById(R.id.btn_set_alarm_dormir_2);
        Button btn_dormir_1 = (Button) findViewById(R.id.btn_set_alarm_dormir_1);
    
        Intent intent_home = new Intent(this, HomeActivity.class);

        if (f_tipo_boton.equals("alarma_indicada")) {// is alarma indicada mode? (then just disable indicada buttons)

            // INVISIBLE rather than GONE keeps the layout from shifting, and the check leaves a
            // GONE button as it is so the button that was never shown does not start taking space.
            if (btn_dormir_despertar_indicada.getVisibility() != View.GONE) {
                btn_dormir_despertar_indicada.setVisibility(View.INVISIBLE);
            }

            if (btn_acostarse_despertar_indicada.getVisibility() != View.GONE) {
                btn_acostarse_despertar_indicada.setVisibility(View.INVISIBLE);
            }

        } else {// select alarma mode?

            if (f_tipo_alarma.equals("alarma_despertar")) {// despertar

                // when both buttons of the row are hidden, go home
                switch (numero_ciclo) {// reverse order
                    // Cycle n hides btn_set_alarm_n; the home check reacts only to INVISIBLE,
                    // which only this method sets on these buttons, so a partner hidden with GONE
                    // in onCreate never counts.
                    case 6: {
                        btn_despertar_6.setVisibility(View.INVISIBLE);// Hide
                        if (btn_dormir_6.getVisibility() == View.INVISIBLE) {
                            // The toast names the other alarm type, the one set by the earlier tap
                            // in this row.
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_dormir_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            // Keeps the chosen row and fades the rest, so the user can still pick
                            // the partner alarm in the same row.
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 5: {
                        btn_despertar_5.setVisibility(View.INVISIBLE);// Hide
                        if (btn_dormir_5.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_dormir_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 4: {
                        btn_despertar_4.setVisibility(View.INVISIBLE);// Hide
                        if (btn_dormir_4.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_dormir_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 3: {
                        btn_despertar_3.setVisibility(View.INVISIBLE);// Hide
                        if (btn_dormir_3.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_dormir_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 2: {
                        btn_despertar_2.setVisibility(View.INVISIBLE);// Hide
                        if (btn_dormir_2.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_dormir_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 1: {
                        btn_despertar_1.setVisibility(View.INVISIBLE);// Hide
                        if (btn_dormir_1.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_dormir_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                }

            } else if (f_tipo_alarma.equals("alarma_dormir")) {// if dormir
    
                // when both buttons of the row are hidden, go home
                switch (numero_ciclo) {// reverse order
                    // Mirror of the wake-up switch with the roles swapped: the bedtime button is
                    // hidden and the wake-up button of the same row is checked.
                    case 6: {
                        btn_dormir_6.setVisibility(View.INVISIBLE);// Hide
                        if (btn_despertar_6.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_despertar_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 5: {
                        btn_dormir_5.setVisibility(View.INVISIBLE);// Hide
                        if (btn_despertar_5.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_despertar_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 4: {
                        btn_dormir_4.setVisibility(View.INVISIBLE);// Hide
                        if (btn_despertar_4.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_despertar_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 3: {
                        btn_dormir_3.setVisibility(View.INVISIBLE);// Hide
                        if (btn_despertar_3.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_despertar_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 2: {
                        btn_dormir_2.setVisibility(View.INVISIBLE);// Hide
                        if (btn_despertar_2.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_despertar_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                    case 1: {
                        btn_dormir_1.setVisibility(View.INVISIBLE);// Hide
                        if (btn_despertar_1.getVisibility() == View.INVISIBLE) {
                            Toast.makeText(this, ""+getResources().getString(R.string.r_toast_alarma_despertar_activada), Toast.LENGTH_LONG).show();
                            startActivity(intent_home);
                        } else {// move visually to next page
                            desactiva_rows_no_seleccionadas(numero_ciclo);
                        }
                    }   break;
                }
            }
        }
    
    }// desactiva_boton

    /**
     * Starts one shared 200 ms fade-out on the five rows not tied to the chosen cycle. Rows map to
     * cycles in reverse: r_1 is kept for cycle 6 and r_6 for cycle 1, so cycle 4 keeps r_3.
     */
    public void desactiva_rows_no_seleccionadas(int f_int_numero_ciclo) {

        EMDebug.log(" - - - - desactiva_rows_no_seleccionadas - - - - - - - - - - - - - - - - ");

        TableRow r_1 = (TableRow) findViewById(R.id.r_1);
        TableRow r_2 = (TableRow) findViewById(R.id.r_2);
        TableRow r_3 = (TableRow) findViewById(R.id.r_3);
        TableRow r_4 = (TableRow) findViewById(R.id.r_4);
        TableRow r_5 = (TableRow) findViewById(R.id.r_5);
        TableRow r_6 = (TableRow) findViewById(R.id.r_6);

        // fade_out is the platform's standard fade animation; its duration is shortened to 200 ms,
        // and this one instance with its listener is started on each faded row.
        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setDuration(200);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change visibility, so without this the rows would
                // reappear once the fade ends; the callback makes them INVISIBLE to keep them
                // hidden.
                invisibiliza_rows_no_seleccionadas(f_int_numero_ciclo);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        };

        fadeOut.setAnimationListener(animationListener);

        if (f_int_numero_ciclo != 6) {
            r_1.startAnimation(fadeOut);
        }

        if (f_int_numero_ciclo != 5) {
            r_2.startAnimation(fadeOut);
        }

        if (f_int_numero_ciclo != 4) {
            r_3.startAnimation(fadeOut);
        }

        if (f_int_numero_ciclo != 3) {
            r_4.startAnimation(fadeOut);
        }

        if (f_int_numero_ciclo != 2) {
            r_5.startAnimation(fadeOut);
        }

        if (f_int_numero_ciclo != 1) {
            r_6.startAnimation(fadeOut);
        }

    }// desactiva_rows_no_seleccionadas

    /**
     * Uses the same row-to-cycle mapping as desactiva_rows_no_seleccionadas; INVISIBLE keeps each
     * row's space, so the kept row stays where it was.
     */
    public void invisibiliza_rows_no_seleccionadas(int f_int_numero_ciclo) {

        EMDebug.log(" - - - - desactiva_rows_no_seleccionadas - - - - - - - - - - - - - - - - ");

        TableRow r_1 = (TableRow) findViewById(R.id.r_1);
        TableRow r_2 = (TableRow) findViewById(R.id.r_2);
        TableRow r_3 = (TableRow) findViewById(R.id.r_3);
        TableRow r_4 = (TableRow) findViewById(R.id.r_4);
        TableRow r_5 = (TableRow) findViewById(R.id.r_5);
        TableRow r_6 = (TableRow) findViewById(R.id.r_6);

        if (f_int_numero_ciclo != 6) {
            r_1.setVisibility(View.INVISIBLE);
        }

        if (f_int_numero_ciclo != 5) {
            r_2.setVisibility(View.INVISIBLE);
        }

        if (f_int_numero_ciclo != 4) {
            r_3.setVisibility(View.INVISIBLE);
        }

        if (f_int_numero_ciclo != 3) {
            r_4.setVisibility(View.INVISIBLE);
        }

        if (f_int_numero_ciclo != 2) {
            r_5.setVisibility(View.INVISIBLE);
        }

        if (f_int_numero_ciclo != 1) {
            r_6.setVisibility(View.INVISIBLE);
        }

    }// invisibiliza_rows_no_seleccionadas

    // ___Buttons___________________________________________
    public void calcular_otra_vez(View view) {
        // Starts HomeActivity without finishing this activity.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    /**
     * Back opens HomeActivity instead of closing this screen and reports the key as handled; any
     * other key returns false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EMDebug.log("ResultadoActivity onKeyDown() ");
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            result = true;
        }

        return result;

    }// onKeyDown

}// class
