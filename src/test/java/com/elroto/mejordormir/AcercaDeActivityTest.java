/*
 * Opens the about screen from home and checks each of its six link views. Each link must hold
 * exactly one URL span with its expected address, drawn without underline, and the view must use
 * LinkMovementMethod so the link is clickable. Finally the last button of the layout must lead
 * back to home.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcercaDeActivityTest {

    @Test
    public void losSeisEnlacesConservanSuDireccionSinSubrayadoYCerrarVuelveAHome() {
        HomeActivity home = App.home();
        App.pulsar(home, R.id.btn_acerca_de_h);
        AcercaDeActivity acerca = App.siguiente(home, AcercaDeActivity.class);

        // This array and the address array below are parallel, so entry i of each must describe
        // the same view.
        int[] enlaces = {R.id.textView_play_store_link, R.id.textView_power_nap_link, R.id.textView_como_despertar_sin_sueno_link,
                R.id.textView_privacidad_link, R.id.textView_condiciones_del_servicio_link, R.id.textView_version_web_link};
        String[] direcciones = {"https://play.google.com/store/apps/details?id=com.elroto.mejordormir",
                "https://es.wikipedia.org/wiki/Siesta", "https://es.wikipedia.org/wiki/Sue%C3%B1o",
                "https://www.example.com/mejordormir/privacidad", "https://www.example.com/mejordormir/condiciones",
                "https://www.example.com/mejordormir/"};
        for (int i = 0; i < enlaces.length; i++) {
            TextView enlace = (TextView) acerca.findViewById(enlaces[i]);
            Spanned texto = (Spanned) enlace.getText();
            URLSpan[] spans = texto.getSpans(0, texto.length(), URLSpan.class);
            assertEquals(1, spans.length);
            assertEquals(direcciones[i], spans[0].getURL());
            // The paint starts underlined, so the assertion shows that updateDrawState turned
            // underlining off rather than never turning it on.
            TextPaint pintura = new TextPaint();
            pintura.setUnderlineText(true);
            spans[0].updateDrawState(pintura);
            assertFalse(pintura.isUnderlineText());
            assertTrue(enlace.getMovementMethod() instanceof LinkMovementMethod);
        }

        // The close button has no id in use, so it is reached as the last child of the layout
        // root.
        App.pulsarUltimo(App.contenido(acerca));
        App.siguiente(acerca, HomeActivity.class);
    }
}
