/*
 * Checks HomeActivity under Robolectric across four behaviours. The first-run and upgrade check
 * opens the product tour and leaves savedVersionCode at 7. The background and colours follow the
 * time of day, and each button opens its screen. The tests share one preference store and rely on
 * App's helpers to press a view and to check the next started activity against an expected class.
 * The @After method calls App.zonaOriginal after every test, including those that called
 * App.aLaHora.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void laPrimeraEjecucionAbreElRecorridoYLaSiguienteSeQuedaEnHome() {
        HomeActivity primera = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // After the first launch savedVersionCode holds 7. The second launch below starts nothing,
        // so this stored value is what keeps the tour from opening twice.
        App.siguiente(primera, SlideProductTourActivity.class);
        assertEquals(7, App.preferencias().getInt("savedVersionCode", -1));

        HomeActivity segunda = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(segunda).getNextStartedActivity());
    }

    @Test
    public void unaActualizacionTambienAbreElRecorrido() {
        // Seeding 6, one below the 7 the app writes, stands for an upgraded install: the tour
        // opens again and the value is moved to 7.
        App.preferencias().edit().putInt("savedVersionCode", 6).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        App.siguiente(home, SlideProductTourActivity.class);
        assertEquals(7, App.preferencias().getInt("savedVersionCode", -1));
    }

    @After
    public void zonaOriginal() {
        App.zonaOriginal();
    }

    @Test
    public void homeTomaSuAspectoDeLaHoraDelDia() {
        // Launches at 10:30 and 23:30 give the day and night looks; each is checked by the
        // background's resource id through its shadow, a header text colour and a button tint.
        App.aLaHora(10, 30);
        HomeActivity dia = App.home();
        assertEquals(R.drawable.home_background_dia, shadowOf(dia.findViewById(R.id.homeConstraintLayout).getBackground()).getCreatedFromResId());
        assertEquals(Color.parseColor("#022652"), ((TextView) dia.findViewById(R.id.textView_encabezado_h)).getCurrentTextColor());
        assertEquals(Color.parseColor("#001754"), dia.findViewById(R.id.btn_tour_h).getBackgroundTintList().getDefaultColor());

        App.aLaHora(23, 30);
        HomeActivity noche = App.home();
        assertEquals(R.drawable.bg_night, shadowOf(noche.findViewById(R.id.homeConstraintLayout).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((TextView) noche.findViewById(R.id.textView_encabezado_h)).getCurrentTextColor());
        assertEquals(Color.parseColor("#010005"), noche.findViewById(R.id.btn_despertar_a_h).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void cadaBotonAbreSuPantalla() {
        HomeActivity home = App.home();
        // botones and pantallas are parallel arrays: entry i of one pairs with entry i of the
        // other, so an entry added to one must go into the other at the same position.
        int[] botones = {R.id.btn_despertar_a_h, R.id.btn_dormir_a_h, R.id.btn_ajustes_h, R.id.btn_acerca_de_h,
                R.id.btn_quitar_anuncios_h, R.id.btn_tour_h};
        Class<?>[] pantallas = {TimePickerAcostarseActivity.class, TimePickerLevantarseActivity.class, AppSettingsActivity.class,
                AcercaDeActivity.class, DisableAdsActivity.class, SlideProductTourActivity.class};
        // Each press is followed at once by its check, so a button that opens the wrong screen
        // fails at its own index.
        for (int i = 0; i < botones.length; i++) {
            App.pulsar(home, botones[i]);
            App.siguiente(home, pantallas[i].asSubclass(android.app.Activity.class));
        }

        // Sleep-now is kept out of the arrays because it opens ResultadoActivity with extras:
        // operation levantarse and option dormir_ahora.
        App.pulsar(home, R.id.btn_dormir_ahora_h);
        Intent dormir_ahora = shadowOf(home).getNextStartedActivity();
        assertEquals(ResultadoActivity.class.getName(), dormir_ahora.getComponent().getClassName());
        assertEquals("levantarse", dormir_ahora.getStringExtra("parametro_operacion"));
        assertEquals("dormir_ahora", dormir_ahora.getStringExtra("parametro_opcion"));
    }

    @Test
    public void quitarAnunciosMuestraSuPantalla() {
        HomeActivity home = App.home();
        App.pulsar(home, R.id.btn_quitar_anuncios_h);
        DisableAdsActivity anuncios = App.siguiente(home, DisableAdsActivity.class);
        // Child 1 of the view that App.contenido returns must be the text showing da_texto; a
        // layout that moves it breaks this index.
        assertEquals(anuncios.getString(R.string.da_texto), ((TextView) App.contenido(anuncios).getChildAt(1)).getText().toString());
    }
}
