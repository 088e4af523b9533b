/*
 * Drives the settings screen from home and checks that its controls write preferences which other
 * screens then follow. The tests cover spinner and cycle-length values reappearing and changing
 * result times, ringtone choices surviving a cancelled or recreated picker, and the chosen tone
 * being the one that rings. Alarm cancellation must ask for confirmation: a negative answer keeps
 * the alarm, and a positive one cancels it, stops its service and hides its row.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    private static final String DEFAULT = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();

    private static AppSettingsActivity ajustes() {
        HomeActivity home = App.home();
        App.pulsar(home, R.id.btn_ajustes_h);
        AppSettingsActivity ajustes = App.siguiente(home, AppSettingsActivity.class);
        // Idling lets work posted during setup, such as spinner listeners, run before a test reads
        // or changes the controls.
        shadowOf(Looper.getMainLooper()).idle();
        return ajustes;
    }

    private static void cerrar(AppSettingsActivity ajustes) {
        // The close button is the last child of the root's first child, not of the root itself.
        App.pulsarUltimo((ViewGroup) App.contenido(ajustes).getChildAt(0));
        App.siguiente(ajustes, HomeActivity.class);
    }

    /** Pulsa el boton de tono y responde el selector del sistema con el tono dado (null: cerrado sin elegir). */
    private static void elegirTono(AppSettingsActivity ajustes, int boton, Uri tono) {
        App.pulsar(ajustes, boton);
        Intent selector = shadowOf(ajustes).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, selector.getAction());
        if (tono == null) {
            // A cancelled picker returns no data intent, which is how the system reports closing
            // without a choice.
            shadowOf(ajustes).receiveResult(selector, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(ajustes).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tono));
        }
    }

    @Test
    public void losAjustesGuardanSusPreferenciasYLosResultadosLasSiguen() {
        AppSettingsActivity ajustes = ajustes();
        ((Spinner) ajustes.findViewById(R.id.spinner_ciclos_a_mostrar)).setSelection(3);
        ((Spinner) ajustes.findViewById(R.id.spinner_sistema_horario)).setSelection(1);
        ((EditText) ajustes.findViewById(R.id.textview_duracion_ciclo)).setText("95");
        // Spinner selections reach their listeners only after the looper runs, so the preferences
        // are checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 3 stores the string "6" cycles, and position 1 of the time-format
        // spinner stores true for 24-hour.
        assertEquals("6", App.preferencias().getString("ciclos_a_mostrar", ""));
        assertTrue(App.preferencias().getBoolean("sistema_horario_24", false));
        cerrar(ajustes);

        ajustes = ajustes();
        assertEquals(3, ((Spinner) ajustes.findViewById(R.id.spinner_ciclos_a_mostrar)).getSelectedItemPosition());
        assertEquals("95", App.texto(ajustes, R.id.textview_duracion_ciclo));
        ((EditText) ajustes.findViewById(R.id.textview_duracion_ciclo)).setText("");
        // Clearing the field must not overwrite the saved length, so the value 95 remains.
        assertEquals(95, App.preferencias().getInt("duracion_ciclo", 0));

        ResultadoActivity resultado = App.acostarseA(3, 0);
        // With 95-minute cycles, going to bed at 3:00 and taking six cycles gives 3:00 + 570 min =
        // 12:30, and one cycle gives 04:35. The 24-hour format set above shows in both labels.
        assertEquals("12:30", App.texto(resultado, R.id.btn_set_alarm_6));
        assertEquals("04:35", App.texto(resultado, R.id.btn_set_alarm_1));
        // Row 6 is visible because six cycles were chosen for display.
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.r_6).getVisibility());
    }

    @Test
    public void elTonoElegidoSeGuardaSeTitulaYEsElQueSuenaConSuAlarma() {
        Uri gallo = Uri.parse("file:///system/media/audio/alarms/Gallo.ogg");
        AppSettingsActivity ajustes = ajustes();
        // Before any choice, the button shows a fixed label rather than a tone name.
        assertEquals(ajustes.getString(R.string.as_label_8), App.texto(ajustes, R.id.button_set_ringtong_despertar));
        elegirTono(ajustes, R.id.button_set_ringtong_despertar, gallo);
        assertEquals(gallo.toString(), App.preferencias().getString("conf_ringtone_despertar", ""));
        // After a choice, the button and the toast both show the tone's file name.
        assertEquals("Gallo.ogg", App.texto(ajustes, R.id.button_set_ringtong_despertar));
        assertEquals("Gallo.ogg", ShadowToast.getTextOfLatestToast());

        App.pulsar(App.acostarseA(3, 0), R.id.btn_set_alarm_6);
        // This is the only alarm scheduled, so the next scheduled alarm is the wake-up one.
        App.alarmas().fireAlarm(App.alarmas().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        App.servicioIniciado(RingtonePlayingService_despertar.class, gallo.toString());
    }

    @Test
    public void cerrarUnSelectorSinElegirConservaElTonoElegido() {
        Uri gallo = Uri.parse("file:///system/media/audio/alarms/Gallo.ogg");
        AppSettingsActivity ajustes = ajustes();
        elegirTono(ajustes, R.id.button_set_ringtong_despertar, null);
        // Cancelling with nothing chosen still leaves the default alarm URI stored.
        assertEquals(DEFAULT, App.preferencias().getString("conf_ringtone_despertar", ""));
        elegirTono(ajustes, R.id.button_set_ringtong_dormir, gallo);
        elegirTono(ajustes, R.id.button_set_ringtong_powernap, gallo);

        elegirTono(ajustes, R.id.button_set_ringtong_powernap, null);
        // Closing the picker without a choice keeps the earlier choice, and it leaves the other
        // alarm types' tones unchanged.
        assertEquals(gallo.toString(), App.preferencias().getString("conf_ringtone_powernap", ""));
        assertEquals(gallo.toString(), App.preferencias().getString("conf_ringtone_dormir", ""));

        // Android recrea la pantalla mientras el selector esta abierto y luego se cierra sin elegir.
        App.pulsar(ajustes, R.id.button_set_ringtong_dormir);
        Intent selector = shadowOf(ajustes).getNextStartedActivityForResult().intent;
        // The result goes to a freshly built instance, standing for the recreated screen, which
        // must not change the stored tone.
        shadowOf(Robolectric.buildActivity(AppSettingsActivity.class).setup().get()).receiveResult(selector, Activity.RESULT_CANCELED, null);
        assertEquals(gallo.toString(), App.preferencias().getString("conf_ringtone_dormir", ""));
    }

    @Test
    public void cancelarUnaAlarmaConfiguradaTrasConfirmarLaQuitaYOcultaSuFila() {
        App.pulsar(App.acostarseA(3, 0), R.id.btn_set_alarm_6);
        PendingIntent programada = App.alarmas().peekNextScheduledAlarm().operation;
        AppSettingsActivity ajustes = ajustes();
        // Six 90-minute cycles from 3:00 give 12:00, shown in the 12-hour format by default. The
        // unset bedtime alarm shows the off label and its row is hidden.
        assertEquals("12:00 PM", App.texto(ajustes, R.id.textview_ultima_alarma_despertar));
        assertEquals(ajustes.getString(R.string.as_label_3_switch_off), App.texto(ajustes, R.id.textview_ultima_alarma_dormir));
        assertEquals(View.GONE, ajustes.findViewById(R.id.row_dormir).getVisibility());

        Button cancelar = (Button) ajustes.findViewById(R.id.button_cancela_alarma_despertar);
        cancelar.performClick();
        // A negative answer in the confirmation dialog must leave both the preference flag and the
        // PendingIntent untouched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.preferencias().getBoolean("is_alarma_despertar_set", false));
        assertFalse(shadowOf(programada).isCanceled());

        cancelar.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.preferencias().getBoolean("is_alarma_despertar_set", true));
        assertTrue(shadowOf(programada).isCanceled());
        // After confirming, no scheduled alarm remains and the ringtone service is stopped.
        assertTrue(App.alarmas().getScheduledAlarms().isEmpty());
        App.detuvo(RingtonePlayingService_despertar.class);
        assertEquals(ajustes.getString(R.string.as_label_3_switch_off), App.texto(ajustes, R.id.textview_ultima_alarma_despertar));
        assertEquals(View.GONE, ajustes.findViewById(R.id.row_despertar).getVisibility());

        App.pulsar(App.despertarA(7, 0), R.id.btn_set_alarm_dormir_6);
        ajustes = ajustes();
        // Waking at 7:00 with six cycles gives bedtime at 7:00 − 9 h = 10:00 PM.
        assertEquals("10:00 PM", App.texto(ajustes, R.id.textview_ultima_alarma_dormir));
        App.pulsar(ajustes, R.id.button_cancela_alarma_dormir);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.preferencias().getBoolean("is_alarma_dormir_set", true));
        assertTrue(App.alarmas().getScheduledAlarms().isEmpty());
        App.detuvo(RingtonePlayingService_dormir.class);
        assertEquals(View.GONE, ajustes.findViewById(R.id.row_dormir).getVisibility());
    }
}
