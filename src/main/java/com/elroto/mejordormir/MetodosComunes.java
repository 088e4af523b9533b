package com.elroto.mejordormir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * la mayoria de los Metodos usados por las Activity "Comunes" y/o analogos
 */

public class MetodosComunes {
    /**
     * Reassigned on each version check, so it is not valid before the first one.
     */
    SharedPreferences valores_persistentes;
    /**
     * Same order as the time branches in cambiaFondoActivity: morning, day, afternoon, night.
     */
    public int[] cycle_backgound_int = {
            R.drawable.home_background_morning,
            R.drawable.home_background_dia,
            R.drawable.home_background_tarde,
            R.drawable.bg_night
    };
    private Context myLocalContext;
    public MetodosComunes(Context context) {
        this.myLocalContext = context;
    }

    public void checkFirstRun() {
        // Get current version code
        int currentVersionCode = 7;

        valores_persistentes = PreferenceManager.getDefaultSharedPreferences(myLocalContext);

        // Get saved version code
        int savedVersionCode = valores_persistentes.getInt("savedVersionCode", -1);

        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {
            // This is just a normal run
            return;
        } else if (savedVersionCode == -1) {
            // This is a new install (or the user cleared the shared preferences)
            SharedPreferences.Editor settings = valores_persistentes.edit();
            // The version is stored before the tour starts, so later calls see it as a normal run.
            // apply() writes to disk asynchronously, but reads in this process see the new value
            // at once.
            settings.putInt("savedVersionCode", currentVersionCode);
            settings.apply();

            Intent intent = new Intent(myLocalContext, SlideProductTourActivity.class);
            myLocalContext.startActivity(intent);
        } else if (currentVersionCode > savedVersionCode) {
            // This is an upgrade
            SharedPreferences.Editor settings = valores_persistentes.edit();
            settings.putInt("savedVersionCode", currentVersionCode);
            settings.apply();

            Intent intent = new Intent(myLocalContext, SlideProductTourActivity.class);
            myLocalContext.startActivity(intent);
        }

        EMDebug.log("MetodosComunes checkFirstRun: Si este mensaje se ve, entonces, hay que deduplciar el codigo de mas arriba",
                Thread.currentThread().getStackTrace()[2].getLineNumber());



    }
    /* REGRESA VERDADERO SI ES LA PRIMERA VEZ QUE SUCEDE (O ACABA DE ACTUALIZAR) */
    public boolean GetCheckFirstRun() {
        // Get current version code
        int currentVersionCode = 7;

        // Only reads the stored version and never writes it, so this keeps returning true until
        // checkFirstRun has stored 7.
        valores_persistentes = PreferenceManager.getDefaultSharedPreferences(myLocalContext);

        // Get saved version code
        int savedVersionCode = valores_persistentes.getInt("savedVersionCode", -1);

        EMDebug.log("MetodosComunes GetCheckFirstRun() currentVersionCode:"+currentVersionCode+", savedVersionCode:"+savedVersionCode,
                Thread.currentThread().getStackTrace()[2].getLineNumber());

        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {
            // This is just a normal run
            return false;
        } else if (savedVersionCode == -1) {
            // This is a new install (or the user cleared the shared preferences)
            return true;
        } else if (currentVersionCode > savedVersionCode) {
            // This is an upgrade
            return true;
        }

        // Reached only when the saved code is greater than 7.
        return false;
    }



    /* METHOD  {cambiaFondoActivity}
     * OBJECTIVE -> cambia el fondo del activity en base a la hora del dia
     * */
    public void cambiaFondoActivity(ConstraintLayout class_constraint) {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(date);
        String[] parts = formattedDate.split(":");
        // Minutes past midnight in the default time zone, from 0 to 1439. For example, 19:45 is
        // 19*60+45 = 1185.
        int minutes_past_midnight = (Integer.parseInt(parts[0]) * 60) + Integer.parseInt(parts[1]);

        // Bounds are exclusive, so 06:00, 07:59 to 08:00, 18:59 to 19:00, and 21:00 onward all
        // fall to the last branch. Example: 07:30 is 450 minutes, which is above 360 and below
        // 479, so it is morning.
        if ((minutes_past_midnight > (6 * 60)) && (minutes_past_midnight < (7 * 60) + 59)) {
            class_constraint.setBackgroundResource(R.drawable.home_background_morning);
        } else
        if ((minutes_past_midnight > ((8 * 60))) && (minutes_past_midnight < (18 * 60) + 59)) {
            class_constraint.setBackgroundResource(R.drawable.home_background_dia);
        } else
        if ((minutes_past_midnight > (19 * 60) ) && (minutes_past_midnight < (21 * 60)) ) {
            class_constraint.setBackgroundResource(R.drawable.home_background_tarde);
        } else {
            class_constraint.setBackgroundResource(R.drawable.bg_night);
        }

    }
    /* METHOD  {cambiaFondoActivity_imageView}
   * OBJECTIVE -> cambia la imagen de fondo en base a la hora del dia
   * */
    public void cambiaFondoActivity_imageView(android.widget.ImageView class_constraint) {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(date);
        String[] parts = formattedDate.split(":");
        int minutes_past_midnight = (Integer.parseInt(parts[0]) * 60) + Integer.parseInt(parts[1]);

        if ((minutes_past_midnight > (6 * 60)) && (minutes_past_midnight < (7 * 60) + 59)) {
            class_constraint.setImageResource(R.drawable.home_background_morning);
        } else
            if ((minutes_past_midnight > ((8 * 60))) && (minutes_past_midnight < (18 * 60) + 59)) {
                class_constraint.setImageResource(R.drawable.home_background_dia);
        } else
            if ((minutes_past_midnight > (19 * 60) ) && (minutes_past_midnight < (21 * 60)) ) {
                class_constraint.setImageResource(R.drawable.home_background_tarde);
        } else {
                class_constraint.setImageResource(R.drawable.bg_night);
        }

    }
    
    /**
     * Uses the same time windows as cambiaFondoActivity, so the returned color matches the
     * background chosen at the same minute.
     */
    public int getColor_de_seguridad_fondo() {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(date);
        String[] parts = formattedDate.split(":");
        int minutes_past_midnight = (Integer.parseInt(parts[0]) * 60) + Integer.parseInt(parts[1]);
        // Every branch below replaces this initial value.
        int color_int = 000000;

        if ((minutes_past_midnight > (6 * 60)) && (minutes_past_midnight < (7 * 60) + 59)) {
            // ARGB value with 0xff alpha, fully opaque.
            color_int = 0xff2d253a;
        } else
        if ((minutes_past_midnight > ((8 * 60))) && (minutes_past_midnight < (18 * 60) + 59)) {
            color_int = 0xff001754;
        } else
            if ((minutes_past_midnight > (19 * 60) ) && (minutes_past_midnight < (21 * 60)) ) {
            color_int = 0xff020001;
        } else {
            color_int = 0xff010005;
        }
    return color_int;
    }

    /* METHOD  {getColorTextoEncabezado}
    * OBJECTIVE -> color del texto del encabezado segun la hora del dia
    * */
    public String getColorTextoEncabezado() {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(date);
        String[] parts = formattedDate.split(":");
        int minutes_past_midnight = (Integer.parseInt(parts[0]) * 60) + Integer.parseInt(parts[1]);
        String color = "#000000";

        if ((minutes_past_midnight > (6 * 60)) && (minutes_past_midnight < (7 * 60) + 59)) {
            color = "#ffffff";
        } else
        if ((minutes_past_midnight > ((8 * 60))) && (minutes_past_midnight < (18 * 60) + 59)) {
            color = "#022652";
        } else
            if ((minutes_past_midnight > (19 * 60) ) && (minutes_past_midnight < (21 * 60)) ) {
            color = "#200001";
        } else {
            color = "#ffffff";
        }

        EMDebug.log("MetodosComunes getColorTextoEncabezado: color"+color, Thread.currentThread().getStackTrace()[2].getLineNumber());
        return color;
    }
    /* METHOD  {getColorFondoBoton}
    * OBJECTIVE -> color de fondo de los botones segun la hora del dia
    * */
    public String getColorFondoBoton() {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(date);
        String[] parts = formattedDate.split(":");
        int minutes_past_midnight = (Integer.parseInt(parts[0]) * 60) + Integer.parseInt(parts[1]);
        String color = "#000000";
        if ((minutes_past_midnight > (6 * 60)) && (minutes_past_midnight < (7 * 60) + 59)) {
            color = "#020001";
        } else
        if ((minutes_past_midnight > ((8 * 60))) && (minutes_past_midnight < (18 * 60) + 59)) {
            color = "#001754";
        } else
            if ((minutes_past_midnight > (19 * 60) ) && (minutes_past_midnight < (21 * 60)) ) {
            color = "#200001";
        } else {
            color = "#010005";
        }
        EMDebug.log("MetodosComunes getColorFondoBoton: color"+color, Thread.currentThread().getStackTrace()[2].getLineNumber());
        return color;
    }
    /* METHOD  {getCurrentTimeSegunFormato}
    * OBJECTIVE -> Regresa la hora actual en formato 24 horas o 12 horas
    * */
    public String getCurrentTimeSegunFormato(Boolean milirtary_time) {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        DateFormat dateFormat_12h = new SimpleDateFormat("h:mm a");
        String formattedDate = "";
        if(milirtary_time) {
            formattedDate = dateFormat.format(date);
        } else {
            formattedDate = dateFormat_12h.format(date);
        }
        return formattedDate;
    }
    /* METHOD  {getCurrentTimeFormato24h}
   * OBJECTIVE -> Regresa la hora actual en formato 24 horas
   * */
    public String getCurrentTimeFormato24h() {
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String formattedDate = dateFormat.format(date);
        return formattedDate;
    }
    /* METHOD  {setTextViewBlinkingAnimation}
  * OBJECTIVE -> una animacion recurrente para cosas criticas como "Calling Alarm"
  * INPUT -> TextView
  * OUTPUT -> textview animation
  * */
    public void setTextViewBlinkingAnimation(TextView calling_alarm_label) {
        // Fades from invisible to opaque in 300 ms. After a 20 ms delay before the first run, it
        // then reverses endlessly until the view's animation is cleared.
        Animation anim_txt = new AlphaAnimation(0.0f, 1.0f);
        anim_txt.setDuration(300); //You can manage the blinking time with this parameter
        anim_txt.setStartOffset(20);
        anim_txt.setRepeatMode(Animation.REVERSE);
        anim_txt.setRepeatCount(Animation.INFINITE);
        calling_alarm_label.startAnimation(anim_txt);
    }
    /* METHOD  {setImageViewBlinkingAnimation}
  * OBJECTIVE -> una animacion recurrente para cosas criticas como "Calling Alarm"
  * INPUT -> ImageView
  * OUTPUT -> imageview animation
  * */
    public void setImageViewBlinkingAnimation(ImageView ivCallingAlarm) {
        // Same blink as setTextViewBlinkingAnimation, applied to an image.
        Animation anim_txt = new AlphaAnimation(0.0f, 1.0f);
        anim_txt.setDuration(300); //You can manage the blinking time with this parameter
        anim_txt.setStartOffset(20);
        anim_txt.setRepeatMode(Animation.REVERSE);
        anim_txt.setRepeatCount(Animation.INFINITE);
        ivCallingAlarm.startAnimation(anim_txt);
    }

    /* METHOD  {set_formato_sistema_horario}
   * OBJECTIVE -> darle formato a la hora
   * INPUT -> 24 hour format time; ej. 17:00
   * */
    public String set_formato_sistema_horario(String valor, Boolean milirtary_time) {
        String time = "";
        String am_pm = "";
        // Empty input returns "". A value without ':' or with non-numeric parts throws from split
        // indexing or parseInt.
        if (valor.length() > 0) {
            EMDebug.log("MetodosComunes set_formato_sistema_horario hora_minuto " + valor + " largo(" + valor.length() + ")", Thread.currentThread().getStackTrace()[2].getLineNumber());
            String[] parts = valor.split(":");
            int hora = Integer.parseInt(parts[0]);
            if (!milirtary_time) //  12 horas
            {
                // As in the time pickers: 12 is marked PM and 0 shows as 12 AM. For example, 17
                // becomes 5 with " PM", 12 stays 12 with " PM" and 0 becomes 12 with " AM".
                if (hora >= 12) {
                    am_pm = " PM";
                    if (hora > 12) {
                        hora = hora - 12;
                    }
                } else {
                    am_pm = " AM";
                    if (hora == 0) {
                        hora = 12;
                    }
                }
                time = String.valueOf(hora);
            } else { //  24 horas
                // Pads the 24-hour hour to two digits, so 7 becomes "07".
                if (hora < 10) {
                    time = "0" + String.valueOf(hora);
                } else {
                    time = String.valueOf(hora);
                }
            }
            // Only a one-digit minute gets a leading zero, so "17:5" becomes "17:05" in 24-hour
            // form and "5:05 PM" in 12-hour form, while "17:00" stays "17:00".
            if (parts[1].length() < 2) {
                time = time + ":0" + parts[1] + am_pm;
            } else {
                time = time + ":" + parts[1] + am_pm;
            }
        }
        return time;
    }

    /* METHOD  {set_formato_sistema_horario_label_toast}
   * OBJECTIVE -> darle formato ideal a la etiqueta del toast del menu alarmas
   * INPUT -> String, formato segun sistema
   * OUTPUT -> String, formato "ideal" sin AM PM
   * */
    public String set_formato_sistema_horario_label_toast(String valor, Boolean milirtary_time) {
        String time = "";
        if (valor.length() > 0) {
            EMDebug.log("MetodosComunes set_formato_sistema_horario hora_minuto " + valor + " largo(" + valor.length() + ")", Thread.currentThread().getStackTrace()[2].getLineNumber());
            String[] parts = valor.split(":");
            int hora = Integer.parseInt(parts[0]);
            if (!milirtary_time) //  12 horas
            {
                // Same hour shift as the other formatter, but no AM/PM suffix is added.
                if (hora > 12) {
                    hora = hora - 12;
                }
                time = String.valueOf(hora);
            } else { //  24 horas
                if (hora < 10) {
                    time = "0" + String.valueOf(hora);
                } else {
                    time = String.valueOf(hora);
                }
            }
            // Same minute padding as set_formato_sistema_horario: "9:5" gives "09:05" in 24-hour
            // form.
            if (parts[1].length() < 2) {
                time = time + ":0" + parts[1];
            } else {
                time = time + ":" + parts[1];
            }
        }
        return time;
    }


    /*METHOD  {check_device_for_alarm_failure_warning}
     *OBJECTIVE -> check against a list of devices known to not work properly with the alarms feature...
     * INPUT -> brand string, model string
     * OUTPUT -> boolean, true si el dispositivo es uno de lado conocidos que no funcionan apropiadamente.
     * */
    boolean check_device_for_alarm_failure_warning (String brand_string, String model_string){
        boolean device_on_list = false;

        EMDebug.log("MetodosComunes check_device_for_alarm_failure_warning " + brand_string + ", " + model_string, Thread.currentThread().getStackTrace()[2].getLineNumber());
        // lista de failures conocidas, formato "marca|modelo"
        String[] device_failure_list = {
                "SONY|Xperia X (F5121)",
                "HUAWEI|EML-L29",
                "MMM|mmm",
                "MMM|mmm"
        };
        for (int z = 0; z < device_failure_list.length; ++z) {
            // Needs an exact, case-sensitive match on "brand|model". A null argument is
            // concatenated as "null" and so never matches.
            if (device_failure_list[z].equals(brand_string + "|" + model_string)) {device_on_list = true;}
        }
        return device_on_list;
    }

    /**
     * Inclusive range check that accepts the bounds in either order. For example, isInRangeInt(10,
     * 5, 7) and isInRangeInt(5, 10, 10) are both true.
     */
    public static boolean isInRangeInt(int i, int y, int n) {
        if(y > i) {
            return n >= i && n <= y;
        } else {
            return n >= y && n <= i;
        }
    }
}
