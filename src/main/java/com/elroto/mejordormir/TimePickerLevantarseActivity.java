package com.elroto.mejordormir;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TimePicker;

// LightBox con un TimePicker en formato de 12 o 24 hrs segun la preferencia guardada (hereda de Activity, por eso no tiene ActionBar)
public class TimePickerLevantarseActivity extends Activity {

    TimePicker valor_TimePicker;
    Boolean is_sistema_horario_24;
    SharedPreferences valores_persistentes;       // copia de los valores persistentes

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // especificamos el layout que usaremos
        setContentView(R.layout.activity_lightbox_time_picker_levantarse);

        //codigo para obtener el valor del picker
        valores_persistentes = PreferenceManager.getDefaultSharedPreferences( TimePickerLevantarseActivity.this );
        //cargamos el valor de las preferencia grabada como persistente en variable
        is_sistema_horario_24 = valores_persistentes.getBoolean("sistema_horario_24",false);

        // The picker follows the saved "sistema_horario_24" preference. It reads as false, which
        // means 12-hour, when it was never saved.
        valor_TimePicker = (TimePicker) findViewById(R.id.timePicker_levantarse);

        //establecemos el formato de la vista del TimePicker
        if(is_sistema_horario_24){
            valor_TimePicker.setIs24HourView(true);
        }else{
            valor_TimePicker.setIs24HourView(false);
        }

    }

    // metodo ejecutado via XML para ir a la siguiente Activity mandando un parametro
    public void ver_resultado(View view) {
        // Bound from the layout's onClick, so it must stay public, return void and take a single
        // View.
        Intent intent = new Intent(this, ResultadoActivity.class);

        int timePicker_Horario_24 = 0;
        int timePicker_Minuto = 0;
        String timePicker_Minuto_String = "";
        String var_hora = "";
        String var_hora_s_h_24 = "";
        String var_terminacion_hora = "";

        // getHour and getMinute exist only from API 23, so older devices need the deprecated
        // getters. Both give an hour from 0 to 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            timePicker_Horario_24 = valor_TimePicker.getHour();
            timePicker_Minuto = valor_TimePicker.getMinute();
        }
        else{
            timePicker_Horario_24 = valor_TimePicker.getCurrentHour();
            timePicker_Minuto = valor_TimePicker.getCurrentMinute();
        }

        // Agregamos el cero inicial a los minutos menores a 10
        if ( timePicker_Minuto < 10 ){
            timePicker_Minuto_String = "0" + String.valueOf(timePicker_Minuto);
        }else{
            timePicker_Minuto_String = "" + String.valueOf(timePicker_Minuto);
        }

        // Hora en formato de 24 hrs tal como la entrega el Picker
        var_hora_s_h_24 = String.valueOf(timePicker_Horario_24) + ":" + timePicker_Minuto_String;

        // Condicional de Formato 24 hrs
        if(is_sistema_horario_24){

            // en este caso "var_hora_s_h_24" y "var_hora" seran lo mismo por que la funcion getHour() entrega un valor de 0 a 23
            var_hora = String.valueOf(timePicker_Horario_24) + ":" + timePicker_Minuto_String;
        }else{

            // Condicional para probar si es AM o PM
            if(timePicker_Horario_24 >= 12){
                // Converts 0 to 23 into 12-hour form: 0:30 gives "12:30 AM", 12:15 gives "12:15
                // PM", and 23:05 gives "11:05 PM".
                var_terminacion_hora = "PM";
                if(timePicker_Horario_24 > 12){
                    timePicker_Horario_24 = timePicker_Horario_24 - 12;
                }
            }else{
                var_terminacion_hora = "AM";
                if(timePicker_Horario_24 == 0){
                    timePicker_Horario_24 = 12;
                }
            }

            var_hora = String.valueOf(timePicker_Horario_24) + ":" + timePicker_Minuto_String + " " + var_terminacion_hora;

        }

        // esta es la forma de "Enviar" la variable hacia *otra* Activity
        intent.putExtra("parametro_hora_s_h_24", var_hora_s_h_24);
        // In 24-hour mode this label equals parametro_hora_s_h_24, with the hour unpadded, so 7:05
        // stays "7:05". The bedtime picker pads the same label to "07:05".
        intent.putExtra("parametro_hora_label", var_hora);
        intent.putExtra("parametro_operacion", "levantarse");
        intent.putExtra("parametro_opcion", "dormir_a");

        EMDebug.log(" sistema_horario_24 " + is_sistema_horario_24);
        EMDebug.log(" var_hora " + var_hora);
        EMDebug.log(" var_hora_s_h_24 " + var_hora_s_h_24);

        startActivity(intent);

    }

}
