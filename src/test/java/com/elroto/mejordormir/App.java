package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Pasos de los tests: recorren la app como la une ella misma, de pantalla en pantalla. */
final class App {

    /** Cada reproductor que la app crea para sonar un tono, en orden. */
    static final List<ShadowMediaPlayer> reproductores = new ArrayList<>();

    /** El host no trae sonidos ni volumen: cada tono que la app pida dura un minuto y la alarma suena. */
    static void conTonos() {
        reproductores.clear();
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(sombra));
    }

    private static final TimeZone ZONA_ORIGINAL = TimeZone.getDefault();

    /** Pone la zona horaria por defecto de modo que ahora sean las hora:minuto locales. */
    static void aLaHora(int hora, int minuto) {
        long minuto_utc = (System.currentTimeMillis() / 60000) % 1440;
        long desfase = ((hora * 60 + minuto - minuto_utc) % 1440 + 1440 + 720) % 1440 - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) (desfase * 60000), "prueba"));
    }

    static void zonaOriginal() {
        TimeZone.setDefault(ZONA_ORIGINAL);
    }

    static ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static SharedPreferences preferencias() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Home tras la primera ejecucion, como la ve quien ya hizo el recorrido. */
    static HomeActivity home() {
        conTonos();
        preferencias().edit().putInt("savedVersionCode", 7).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** La pantalla que la actual acaba de abrir, ya creada con su intent. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no abrio ninguna pantalla", intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** El servicio de tono que la app inicio, ya corriendo como lo correria Android: suena el tono dado. */
    static ServiceController<? extends RingtonePlayingService> servicioIniciado(Class<? extends RingtonePlayingService> clase, String tono) {
        Intent inicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(clase.getName(), inicio.getComponent().getClassName());
        ServiceController<? extends RingtonePlayingService> servicio = Robolectric.buildService(clase, inicio).create().startCommand(0, 1);
        ShadowMediaPlayer reproductor = reproductores.get(reproductores.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, reproductor.getState());
        assertEquals(DataSource.toDataSource(tono), reproductor.getDataSource());
        return servicio;
    }

    /** La app detuvo el servicio de esa clase. */
    static void detuvo(Class<?> clase) {
        for (Intent detenido; (detenido = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            if (clase.getName().equals(detenido.getComponent().getClassName())) {
                return;
            }
        }
        fail("no se detuvo " + clase.getSimpleName());
    }

    static void pulsar(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** La vista raiz del layout de la pantalla. */
    static ViewGroup contenido(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Pulsa el ultimo boton del layout (calcular, cerrar, cancelar), que el codigo no busca por id. */
    static void pulsarUltimo(ViewGroup grupo) {
        grupo.getChildAt(grupo.getChildCount() - 1).performClick();
    }

    /** "Quiero despertar a las": las horas para acostarse. */
    static ResultadoActivity despertarA(int hora, int minuto) {
        return resultado(R.id.btn_despertar_a_h, TimePickerAcostarseActivity.class, hora, minuto);
    }

    /** "Me voy a acostar a las": las horas para despertar. */
    static ResultadoActivity acostarseA(int hora, int minuto) {
        return resultado(R.id.btn_dormir_a_h, TimePickerLevantarseActivity.class, hora, minuto);
    }

    /** Home, su boton del time picker dado, la hora elegida en el picker y su boton: los resultados. */
    private static ResultadoActivity resultado(int botonHome, Class<? extends Activity> picker, int hora, int minuto) {
        HomeActivity home = home();
        pulsar(home, botonHome);
        Activity seleccion = siguiente(home, picker);
        ViewGroup pantalla = contenido(seleccion);
        TimePicker reloj = (TimePicker) pantalla.getChildAt(1);
        reloj.setHour(hora);
        reloj.setMinute(minuto);
        pulsarUltimo(pantalla);
        return siguiente(seleccion, ResultadoActivity.class);
    }
}
