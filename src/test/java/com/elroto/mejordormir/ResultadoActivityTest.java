/*
 * Drives ResultadoActivity through App's helpers. It checks the rows of bedtimes or wake times
 * listed for a chosen time and cycle length, and which rows are visible. It also checks what
 * pressing a row does, seen through Robolectric's shadow AlarmManager, toasts, dialogs and
 * preferences. A press schedules an RTC_WAKEUP alarm aimed at AlarmReceiver with its extras and
 * records its request code and flags in preferences. The screen then either stays or returns to
 * Home. The @After method calls App.zonaOriginal after every test, including those that called
 * App.aLaHora.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultadoActivityTest {

    @After
    public void zonaOriginal() {
        App.zonaOriginal();
    }

    /**
     * Formats a trigger time in the JVM default time zone, so the assertions compare wall-clock
     * hours and minutes and ignore the date.
     */
    private static String horaLocal(long ms) {
        return new SimpleDateFormat("HH:mm").format(new Date(ms));
    }

    @Test
    public void despertarALas701ListaLasHorasDeAcostarseYLaHoraElegida() {
        // Waking at 7:01 lists bedtimes 6, 5 and 4 cycles earlier: 540 minutes before is 10:01 PM,
        // then 11:31 PM and 1:01 AM; the 6-cycle total reads 9:00 with a trailing space.
        ResultadoActivity resultado = App.despertarA(7, 1);
        assertEquals("10:01 PM", App.texto(resultado, R.id.btn_set_alarm_dormir_6));
        assertEquals("11:31 PM", App.texto(resultado, R.id.btn_set_alarm_dormir_5));
        assertEquals("1:01 AM", App.texto(resultado, R.id.btn_set_alarm_dormir_4));
        assertEquals("9:00 ", App.texto(resultado, R.id.textView_acumulado_6_c));
        // Only the bedtime rows and the chosen wake-up button show; the wake-up rows and the
        // chosen-bedtime button are GONE, and among the r_ views r_3 is visible while r_4 and r_6
        // are not.
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.btn_set_alarm_dormir_4).getVisibility());
        assertEquals(View.GONE, resultado.findViewById(R.id.btn_set_alarm_6).getVisibility());
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.r_3).getVisibility());
        assertEquals(View.GONE, resultado.findViewById(R.id.r_4).getVisibility());
        assertEquals(View.GONE, resultado.findViewById(R.id.r_6).getVisibility());
        assertEquals("7:01 AM", App.texto(resultado, R.id.btn_set_alarm_despertar_indicada));
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.btn_set_alarm_despertar_indicada).getVisibility());
        assertEquals(View.GONE, resultado.findViewById(R.id.btn_set_alarm_dormir_indicada).getVisibility());
    }

    @Test
    public void acostarseALas300ListaLasHorasDeDespertarSegunLaDuracionDelCiclo() {
        // With the default 90-minute cycle, a 3:00 bedtime gives wake times of 12:00 PM, 10:30 AM
        // and 9:00 AM.
        ResultadoActivity resultado = App.acostarseA(3, 0);
        assertEquals("12:00 PM", App.texto(resultado, R.id.btn_set_alarm_6));
        assertEquals("10:30 AM", App.texto(resultado, R.id.btn_set_alarm_5));
        assertEquals("9:00 AM", App.texto(resultado, R.id.btn_set_alarm_4));
        assertEquals("3:00 AM", App.texto(resultado, R.id.btn_set_alarm_dormir_indicada));
        assertEquals(resultado.getString(R.string.description_1_r), App.texto(resultado, R.id.description_1));

        // A stored cycle of 95 minutes moves the 6-cycle time to 3:00 + 570 min = 12:30 PM, then
        // 10:55 and 9:20. It also switches the description to its custom text and shows the cycle
        // length.
        App.preferencias().edit().putInt("duracion_ciclo", 95).commit();
        resultado = App.acostarseA(3, 0);
        assertEquals("12:30 PM", App.texto(resultado, R.id.btn_set_alarm_6));
        assertEquals("10:55 AM", App.texto(resultado, R.id.btn_set_alarm_5));
        assertEquals("9:20 AM", App.texto(resultado, R.id.btn_set_alarm_4));
        assertEquals("9:30 ", App.texto(resultado, R.id.textView_acumulado_6_c));
        assertEquals(resultado.getString(R.string.description_1_r_custom), App.texto(resultado, R.id.description_1));
        assertEquals("95 " + resultado.getString(R.string.description_ciclo), App.texto(resultado, R.id.description_ciclo));
    }

    @Test
    public void dormirAhoraPoneLaAlarmaDeDespertarSeisCiclosDespuesYVuelveAHome() {
        // Sleep-now comes from Home with no chosen time, so the chosen-bedtime button is hidden
        // and description_3 shows instead.
        HomeActivity home = App.home();
        App.pulsar(home, R.id.btn_dormir_ahora_h);
        ResultadoActivity resultado = App.siguiente(home, ResultadoActivity.class);
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.description_3).getVisibility());
        assertEquals(View.GONE, resultado.findViewById(R.id.btn_set_alarm_dormir_indicada).getVisibility());

        App.pulsar(resultado, R.id.btn_set_alarm_6);
        ShadowAlarmManager.ScheduledAlarm alarma = App.alarmas().getNextScheduledAlarm();
        // The first row sets a wake alarm 540 minutes from now; the 61-second tolerance lets the
        // check hold even if the scheduled time is off by just under a minute.
        assertTrue(Math.abs(alarma.getTriggerAtMs() - (System.currentTimeMillis() + 540 * 60000L)) < 61000);
        assertEquals("alarma_despertar", shadowOf(alarma.operation).getSavedIntent().getStringExtra("tipo_alarma"));
        assertTrue(App.preferencias().getBoolean("is_alarma_despertar_set", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(resultado.getString(R.string.r_toast_alarma_despertar_activada)));
        App.siguiente(resultado, HomeActivity.class);
    }

    @Test
    public void unaFilaProgramaSuAlarmaExactaYElegirAmbasVuelveAHome() {
        // At 18:30 a 22:01 bedtime is the same evening, under 4 hours ahead; the check below uses
        // this to show the alarm lands today rather than tomorrow.
        App.aLaHora(18, 30);
        ResultadoActivity resultado = App.despertarA(7, 1);
        App.pulsar(resultado, R.id.btn_set_alarm_dormir_6);

        ShadowAlarmManager.ScheduledAlarm dormir = App.alarmas().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, dormir.getType());
        assertEquals("22:01", horaLocal(dormir.getTriggerAtMs()));
        assertTrue(dormir.getTriggerAtMs() - System.currentTimeMillis() < 4 * 3600000L);
        Intent aviso = shadowOf(dormir.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), aviso.getComponent().getClassName());
        assertEquals(resultado.getString(R.string.notification_title_acostarse), aviso.getStringExtra("noti_title"));
        assertEquals("alarma_dormir", aviso.getStringExtra("tipo_alarma"));
        // Extras are strings, even the cycle number, while requestCode is an int that must match
        // both the PendingIntent's own request code and last_requestCode_dormir in preferences.
        assertEquals("6", aviso.getStringExtra("numero_ciclo"));
        assertEquals("acostarse", aviso.getStringExtra("operacion"));
        assertEquals(shadowOf(dormir.operation).getRequestCode(), aviso.getIntExtra("requestCode", 0));
        assertEquals(aviso.getIntExtra("requestCode", 0), App.preferencias().getInt("last_requestCode_dormir", 0));
        // The configured hour is stored unpadded as 22:1, unlike the 22:01 on screen.
        assertEquals("22:1", App.preferencias().getString("alarma_dormir_hora_configurada", ""));
        assertTrue(App.preferencias().getBoolean("is_alarma_dormir_set", false));
        // The toast appends the time left until bedtime: 18:30 to 22:01 is 3:31.
        assertEquals(resultado.getString(R.string.r_toast_alarma_dormir_activada) + " 3:31", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, resultado.findViewById(R.id.btn_set_alarm_dormir_6).getVisibility());
        // The pressed row hides at once, but r_2 and r_1 change only after the main looper runs
        // one second of posted work, so idleFor must come before these checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, resultado.findViewById(R.id.r_2).getVisibility());
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.r_1).getVisibility());
        // Setting just one alarm leaves the user on this screen.
        assertNull(shadowOf(resultado).getNextStartedActivity());

        // Choosing the wake-up time as well adds a second alarm at 07:01, sets is_alarma_doble_set
        // and returns to Home.
        App.pulsar(resultado, R.id.btn_set_alarm_despertar_indicada);
        List<ShadowAlarmManager.ScheduledAlarm> programadas = App.alarmas().getScheduledAlarms();
        assertEquals(2, programadas.size());
        assertEquals("07:01", horaLocal(programadas.get(1).getTriggerAtMs()));
        assertEquals("alarma_despertar", shadowOf(programadas.get(1).operation).getSavedIntent().getStringExtra("tipo_alarma"));
        assertTrue(App.preferencias().getBoolean("is_alarma_doble_set", false));
        App.siguiente(resultado, HomeActivity.class);
    }

    @Test
    public void conUnaAlarmaYaPuestaPreguntaYSiCancelaLaAnterior() {
        // A first wake alarm is set and its PendingIntent kept, so the second screen has an
        // existing alarm to ask about.
        App.pulsar(App.acostarseA(3, 0), R.id.btn_set_alarm_6);
        PendingIntent anterior = App.alarmas().peekNextScheduledAlarm().operation;

        ResultadoActivity otra = App.acostarseA(3, 0);
        App.pulsar(otra, R.id.btn_set_alarm_4);
        // The negative button keeps the old alarm: still one scheduled and not cancelled. idle()
        // first runs the work the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, App.alarmas().getScheduledAlarms().size());
        assertFalse(shadowOf(anterior).isCanceled());

        App.pulsar(otra, R.id.btn_set_alarm_4);
        // Confirming cancels the earlier PendingIntent. It schedules the 4-cycle alarm at 3:00 +
        // 360 min = 09:00, so there is still one alarm in total, and saves its request code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(anterior).isCanceled());
        List<ShadowAlarmManager.ScheduledAlarm> programadas = App.alarmas().getScheduledAlarms();
        assertEquals(1, programadas.size());
        assertEquals("09:00", horaLocal(programadas.get(0).getTriggerAtMs()));
        assertEquals(shadowOf(programadas.get(0).operation).getRequestCode(), App.preferencias().getInt("last_requestCode_despertar", 0));
        assertTrue(App.preferencias().getBoolean("is_alarma_despertar_set", false));
    }
}
