/*
 * Sets alarms through the real result screens, then fires them with the AlarmManager shadow and
 * follows what the app does next. Each test checks the posted notification, the ringtone service
 * started for that alarm type, and the announcement or details screen it opens. Switching an alarm
 * off must stop that service, clear its is_..._set preference, cancel the scheduled PendingIntent,
 * remove the notification and return to home. Every test builds its state through App, which
 * resets ringtone playback and first-run data on each call to App.home.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Una alarma puesta desde los resultados suena, se apaga y muestra sus detalles. */
@RunWith(RobolectricTestRunner.class)
public class AlarmasTest {

    private static final Application APP = RuntimeEnvironment.getApplication();
    /**
     * The expected tone whenever no ringtone has been chosen in settings.
     */
    private static final String DEFAULT = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();

    private static ShadowNotificationManager notificaciones() {
        return shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Finds the scheduled alarm whose saved intent carries this tipo_alarma extra; it returns null
     * when none matches, which makes a later fireAlarm call fail.
     */
    private static ShadowAlarmManager.ScheduledAlarm programada(String tipo_alarma) {
        for (ShadowAlarmManager.ScheduledAlarm alarma : App.alarmas().getScheduledAlarms()) {
            if (tipo_alarma.equals(shadowOf(alarma.operation).getSavedIntent().getStringExtra("tipo_alarma"))) {
                return alarma;
            }
        }
        return null;
    }

    /** Dispara, como lo hace AlarmManager, la alarma programada de ese tipo. */
    private static void sonar(String tipo_alarma) {
        App.alarmas().fireAlarm(programada(tipo_alarma));
        // Idling the main looper runs the receiver's posted work, so the notification and started
        // service exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laAlarmaAlSonarNotificaTocaElTonoDeSuTipoYSeAnuncia() {
        // Going to bed at 3:00 and pressing the sixth result sets a wake-up alarm, which is the
        // one fired below.
        ResultadoActivity resultado = App.acostarseA(3, 0);
        App.pulsar(resultado, R.id.btn_set_alarm_6);
        sonar("alarma_despertar");

        Notification notificacion = notificaciones().getNotification(587435);
        assertEquals(resultado.getString(R.string.notification_title_levantarse), notificacion.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_levantarse, notificacion.getSmallIcon().getResId());
        App.servicioIniciado(RingtonePlayingService_despertar.class, DEFAULT);

        // The alarm also opens the announcement screen; the wake-up button row is shown there and
        // the bedtime one hidden.
        AlarmAnnouncementActivity anuncio = App.siguiente(resultado, AlarmAnnouncementActivity.class);
        assertEquals(R.drawable.ic_levantarse, shadowOf(((ImageView) anuncio.findViewById(R.id.imageView_tipo_alarma_a)).getDrawable()).getCreatedFromResId());
        assertEquals(anuncio.getString(R.string.aa_description_despertar), App.texto(anuncio, R.id.textViewDescription_a));
        assertEquals(View.VISIBLE, anuncio.findViewById(R.id.ll_btn_desactiva_alarma_despertar_a).getVisibility());
        assertEquals(View.GONE, anuncio.findViewById(R.id.ll_btn_desactiva_alarma_dormir_a).getVisibility());
    }

    @Test
    public void elBotonOLaFilaDelAnuncioApaganLaAlarmaYVuelvenAHome() {
        ResultadoActivity despertar = App.acostarseA(3, 0);
        App.pulsar(despertar, R.id.btn_set_alarm_6);
        // A second result screen sets a bedtime alarm, so both types are scheduled at once and
        // each is switched off in turn.
        ResultadoActivity dormir = App.despertarA(7, 1);
        App.pulsar(dormir, R.id.btn_set_alarm_dormir_6);

        String[] tipos = {"alarma_despertar", "alarma_dormir"};
        // One type is switched off by its button and the other by its whole row, so both ways of
        // switching off are covered.
        int[] apagar = {R.id.btn_desactiva_alarma_despertar_a, R.id.ll_btn_desactiva_alarma_dormir_a};
        Class<?>[] servicios = {RingtonePlayingService_despertar.class, RingtonePlayingService_dormir.class};
        for (int i = 0; i < tipos.length; i++) {
            // The PendingIntent is captured before firing so it can be checked as cancelled after
            // the alarm is switched off.
            PendingIntent programada = programada(tipos[i]).operation;
            sonar(tipos[i]);
            ServiceController<? extends RingtonePlayingService> servicio = App.servicioIniciado(servicios[i].asSubclass(RingtonePlayingService.class), DEFAULT);
            AlarmAnnouncementActivity anuncio = App.siguiente(despertar, AlarmAnnouncementActivity.class);

            App.pulsar(anuncio, apagar[i]);
            App.detuvo(servicios[i]);
            // Destroying the controller runs onDestroy, which stops the ringtone; the last created
            // player must then have left the STARTED state.
            servicio.destroy();
            assertNotEquals(ShadowMediaPlayer.State.STARTED, App.reproductores.get(App.reproductores.size() - 1).getState());
            // The default is true, so a missing key fails just as a true value would.
            assertFalse(App.preferencias().getBoolean("is_" + tipos[i] + "_set", true));
            assertTrue(shadowOf(programada).isCanceled());
            assertEquals(0, notificaciones().size());
            App.siguiente(anuncio, HomeActivity.class);
        }
    }

    @Test
    public void laNotificacionAbreLosDetallesConElSuenoTotalYSusCiclos() {
        // Going to bed at 23:30 and taking five cycles gives a wake-up alarm; a bedtime alarm is
        // also set, so the details screen can report total sleep.
        ResultadoActivity resultado = App.acostarseA(23, 30);
        App.pulsar(resultado, R.id.btn_set_alarm_5);
        App.pulsar(resultado, R.id.btn_set_alarm_dormir_indicada);
        App.siguiente(resultado, HomeActivity.class);
        PendingIntent programada = programada("alarma_despertar").operation;
        sonar("alarma_despertar");
        // This drains the announcement activity the alarm started, because the details screen is
        // built here from the notification's content intent instead.
        shadowOf(APP).getNextStartedActivity();

        Notification notificacion = notificaciones().getNotification(587435);
        AlarmManagerActivity detalles = Robolectric.buildActivity(AlarmManagerActivity.class,
                shadowOf(notificacion.contentIntent).getSavedIntent()).setup().get();
        assertEquals(detalles.getString(R.string.am_header_despertar), App.texto(detalles, R.id.textView_header_am));
        // The expected label is 7:30 of total sleep for five cycles, which is 450 minutes, or 90
        // minutes per cycle.
        assertEquals(detalles.getString(R.string.am_label_total_horas) + " 7:30", App.texto(detalles, R.id.textView_total_horas_am));
        assertEquals("5 " + detalles.getString(R.string.am_label_ciclos_de_sueno_plural), App.texto(detalles, R.id.textView_n_ciclos_am));

        // The last button switches off only the wake-up alarm; the bedtime alarm must still be set
        // afterwards.
        App.pulsarUltimo(App.contenido(detalles));
        assertFalse(App.preferencias().getBoolean("is_alarma_despertar_set", true));
        assertTrue(App.preferencias().getBoolean("is_alarma_dormir_set", false));
        App.detuvo(RingtonePlayingService_despertar.class);
        assertTrue(shadowOf(programada).isCanceled());
        App.siguiente(detalles, HomeActivity.class);
    }

    @Test
    public void conUnaSolaAlarmaLosDetallesOcultanElSuenoTotal() {
        // With only a bedtime alarm there is no pair to measure, so the total-sleep and cycle rows
        // must be hidden.
        App.pulsar(App.despertarA(7, 1), R.id.btn_set_alarm_dormir_6);
        sonar("alarma_dormir");
        AlarmManagerActivity detalles = Robolectric.buildActivity(AlarmManagerActivity.class,
                shadowOf(notificaciones().getNotification(707647).contentIntent).getSavedIntent()).setup().get();
        assertEquals(detalles.getString(R.string.am_header_dormir), App.texto(detalles, R.id.textView_header_am));
        assertEquals(detalles.getString(R.string.am_description_dormir_simple), App.texto(detalles, R.id.textView_description_am));
        assertEquals(View.GONE, detalles.findViewById(R.id.textView_total_horas_am).getVisibility());
        assertEquals(View.GONE, detalles.findViewById(R.id.textView_n_ciclos_am).getVisibility());
    }

    @Test
    public void laSiestaEnergeticaSuenaVeinteMinutosDespuesYSeApagaDesdeSuAnuncio() {
        HomeActivity home = App.home();
        App.pulsar(home, R.id.btn_power_nap_h);
        ShadowAlarmManager.ScheduledAlarm siesta = programada("power_nap");
        assertEquals(AlarmManager.RTC_WAKEUP, siesta.getType());
        // The 5-second tolerance allows for time passing between the click and this clock reading.
        assertTrue(Math.abs(siesta.getTriggerAtMs() - (System.currentTimeMillis() + 20 * 60000L)) < 5000);
        Intent aviso = shadowOf(siesta.operation).getSavedIntent();
        assertEquals(home.getString(R.string.notification_title_power_nap), aviso.getStringExtra("noti_title"));
        // The request code saved in preferences must equal the one the PendingIntent was created
        // with.
        assertEquals(shadowOf(siesta.operation).getRequestCode(), App.preferencias().getInt("last_requestCode_power_nap", 0));
        assertTrue(App.preferencias().getBoolean("is_alarma_power_nap_set", false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.h_toast_power_nap)));

        sonar("power_nap");
        // The notification ID is read from preferences rather than written here, so it matches
        // what home stored.
        int id_notificacion = App.preferencias().getInt("NOTIFICATION_ID_power_nap", 0);
        assertEquals(R.drawable.ic_powernap, notificaciones().getNotification(id_notificacion).getSmallIcon().getResId());
        ServiceController<? extends RingtonePlayingService> servicio = App.servicioIniciado(RingtonePlayingService_power_nap.class, DEFAULT);
        AlarmAnnouncementActivity anuncio = App.siguiente(home, AlarmAnnouncementActivity.class);
        assertEquals(anuncio.getString(R.string.aa_description_power_nap), App.texto(anuncio, R.id.textViewDescription_a));

        App.pulsar(anuncio, R.id.btn_desactiva_alarma_power_nap_a);
        App.detuvo(RingtonePlayingService_power_nap.class);
        servicio.destroy();
        assertFalse(App.preferencias().getBoolean("is_alarma_power_nap_set", true));
        assertTrue(shadowOf(siesta.operation).isCanceled());
        assertEquals(0, notificaciones().size());
        App.siguiente(anuncio, HomeActivity.class);
    }
}
