/*
 * Pins the time arithmetic that the results and alarms rest on. It covers times wrapping past
 * midnight in both directions, splitting a minute of the day into hour and minute, minutes until
 * an alarm across midnight, and the 12/24-hour formatter. App.despertarA and App.acostarseA are
 * used only to get a ResultadoActivity whose helpers are then called directly.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Las reglas de horas en las que descansan los resultados y las alarmas. */
@RunWith(RobolectricTestRunner.class)
public class ReglasDeHorasTest {

    @Test
    public void lasHorasDanLaVueltaALaMedianocheEnAmbosSentidosYEn24HorasLlevanCeros() {
        // With 24-hour format on, one-digit hours are padded, so 2:05 shows as 02:05.
        App.preferencias().edit().putBoolean("sistema_horario_24", true).commit();

        // Waking at 2:05 wraps back past midnight: 6 cycles of 90 minutes is 540 minutes, so 9
        // hours earlier is 17:05; 5 and 4 cycles give 18:35 and 20:05.
        ResultadoActivity antes = App.despertarA(2, 5);
        assertEquals("17:05", App.texto(antes, R.id.btn_set_alarm_dormir_6));
        assertEquals("18:35", App.texto(antes, R.id.btn_set_alarm_dormir_5));
        assertEquals("20:05", App.texto(antes, R.id.btn_set_alarm_dormir_4));
        assertEquals("02:05", App.texto(antes, R.id.btn_set_alarm_despertar_indicada));

        // Going to bed at 23:01 wraps forward: 23:01 plus 540 minutes is 08:01, then 06:31 and
        // 05:01 for 5 and 4 cycles.
        ResultadoActivity despues = App.acostarseA(23, 1);
        assertEquals("08:01", App.texto(despues, R.id.btn_set_alarm_6));
        assertEquals("06:31", App.texto(despues, R.id.btn_set_alarm_5));
        assertEquals("05:01", App.texto(despues, R.id.btn_set_alarm_4));
    }

    @Test
    public void cadaMinutoDelDiaSeParteEnSuHoraYSusMinutos() {
        ResultadoActivity resultado = App.acostarseA(3, 0);
        // Covers all 1440 minutes from 0 to 1439, so for example 1439 must split into 23 and 59.
        for (int minutos = 0; minutos < 1440; minutos++) {
            assertEquals(minutos, resultado.trozo_hora(minutos) * 60 + resultado.trozo_minuto(minutos));
        }
    }

    @Test
    public void laDiferenciaHastaLaAlarmaCruzaLaMedianoche() {
        ResultadoActivity resultado = App.acostarseA(3, 0);
        // Counts forward from the first time to the second: 23:10 to 6:30 is 50 + 390 = 440, the
        // reverse is 1440 - 440 = 1000, and equal times written differently give 0.
        assertEquals(440, resultado.diferencia_currentTime_alarma_en_minutos("23:10", "6:30"));
        assertEquals(1000, resultado.diferencia_currentTime_alarma_en_minutos("6:30", "23:10"));
        assertEquals(0, resultado.diferencia_currentTime_alarma_en_minutos("4:0", "04:00"));
    }

    @Test
    public void elFormatoMarcaMediodiaYMedianocheYRellenaLosMinutosUnaSolaVez() {
        MetodosComunes metodos = new MetodosComunes(RuntimeEnvironment.getApplication());
        // Hour 12 is PM and hour 0 shows as 12 AM. The 12-hour hour is not padded, a one-digit
        // minute is padded once (17:5 becomes 5:05 PM), a two-digit minute stays as it is, and an
        // empty string comes back empty.
        assertEquals("12:30 PM", metodos.set_formato_sistema_horario("12:30", false));
        assertEquals("12:30 AM", metodos.set_formato_sistema_horario("0:30", false));
        assertEquals("5:05 PM", metodos.set_formato_sistema_horario("17:5", false));
        assertEquals("11:59 AM", metodos.set_formato_sistema_horario("11:59", false));
        assertEquals("07:05", metodos.set_formato_sistema_horario("7:5", true));
        assertEquals("17:00", metodos.set_formato_sistema_horario("17:00", true));
        assertEquals("5:00 PM", metodos.set_formato_sistema_horario("17:00", false));
        assertEquals("", metodos.set_formato_sistema_horario("", true));
    }
}
