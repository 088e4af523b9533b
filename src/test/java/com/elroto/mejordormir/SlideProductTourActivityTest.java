/*
 * Checks the product tour: six pages in a ViewPager with one dot each, back and next buttons, and
 * a gradient background whose first colour changes per page. The last page's text depends on the
 * device maker and model. pagina finds a page by its header text among the pager's children and
 * returns null when none matches. Whether the close button shows depends on whether the tour came
 * from a first launch or from Home's button.
 */
package com.elroto.mejordormir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SlideProductTourActivityTest {

    /** La pagina del recorrido cuyo encabezado es el dado. */
    private static View pagina(SlideProductTourActivity tour, int encabezado) {
        // A ViewPager holds as children only the pages it has instantiated, so a distant page is
        // found only after the pager has moved near it.
        ViewPager pager = (ViewPager) tour.findViewById(R.id.slideViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            if (((TextView) pagina.findViewById(R.id.headingTextView)).getText().toString().equals(tour.getString(encabezado))) {
                return pagina;
            }
        }
        return null;
    }

    private static int colorDeFondo(SlideProductTourActivity tour) {
        // Reads the first colour of the root's GradientDrawable; the cast throws if the background
        // is any other drawable type.
        return ((GradientDrawable) tour.findViewById(R.id.rootRelativeLayout).getBackground()).getColors()[0];
    }

    private static SlideProductTourActivity recorridoDeLaPrimeraEjecucion() {
        // A fresh HomeActivity launch on a clean store opens the tour, so this is the tour as
        // first shown.
        return App.siguiente(Robolectric.buildActivity(HomeActivity.class).setup().get(), SlideProductTourActivity.class);
    }

    @Test
    public void elRecorridoPasaSusSeisDiapositivasYTerminarVuelveAHome() {
        SlideProductTourActivity tour = recorridoDeLaPrimeraEjecucion();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.slideViewPager);
        Button siguiente = (Button) tour.findViewById(R.id.nextButton);
        Button atras = (Button) tour.findViewById(R.id.backButton);
        assertEquals(6, ((LinearLayout) tour.findViewById(R.id.dotsLinearLayout)).getChildCount());
        // Page 0 has colour 0xFF092E6D and a hidden back button; page 1 shows back and changes to
        // 0xFF0F3472.
        assertEquals(0xFF092E6D, colorDeFondo(tour));
        assertEquals(View.INVISIBLE, atras.getVisibility());

        siguiente.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, atras.getVisibility());
        assertEquals(0xFF0F3472, colorDeFondo(tour));
        atras.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, atras.getVisibility());

        // Each next press is followed by idle() so the page change posted to the main looper has
        // run before the current item is checked; the loop ends on index 5, the last page.
        for (int i = 1; i < 6; i++) {
            siguiente.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
        }
        // On the last page next reads finish and the colour is 0xFF496594; with the default build
        // values the generic description shows and the per-device one is GONE.
        assertEquals(tour.getString(R.string.aspt_button_finish), siguiente.getText().toString());
        assertEquals(0xFF496594, colorDeFondo(tour));
        View ultima = pagina(tour, R.string.aspt_header_6);
        assertNotNull(ultima);
        TextView descripcion = (TextView) ultima.findViewById(R.id.descriptionTextView);
        assertEquals(tour.getString(R.string.aspt_description_6_gen), descripcion.getText().toString());
        assertEquals(View.GONE, ultima.findViewById(R.id.descriptionParTextView).getVisibility());

        // Finish returns to Home.
        siguiente.performClick();
        App.siguiente(tour, HomeActivity.class);
    }

    @Test
    public void cerrarSeOcultaMientrasNoSeHaGuardadoLaVersion() {
        // Built directly on a clean store, with no version saved yet, the tour keeps close GONE.
        SlideProductTourActivity primera = Robolectric.buildActivity(SlideProductTourActivity.class).setup().get();
        assertEquals(View.GONE, primera.findViewById(R.id.closeButton).getVisibility());

        // Once Home has been shown, the tour opened from its button shows close, and close leads
        // back to Home.
        HomeActivity home = App.home();
        App.pulsar(home, R.id.btn_tour_h);
        SlideProductTourActivity desdeHome = App.siguiente(home, SlideProductTourActivity.class);
        assertEquals(View.VISIBLE, desdeHome.findViewById(R.id.closeButton).getVisibility());
        desdeHome.findViewById(R.id.closeButton).performClick();
        App.siguiente(desdeHome, HomeActivity.class);
    }

    @Test
    public void unDispositivoDeLaListaVeElAvisoConSuMarcaYModelo() {
        // Maker and model are set before the tour is built, since the last page's text is chosen
        // from them; this pair is expected to be on the app's device list.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("EML-L29");
        SlideProductTourActivity tour = recorridoDeLaPrimeraEjecucion();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.slideViewPager);
        // Jumps to page 5 without animation, then idles so the pager creates the last page before
        // it is looked up.
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();

        View ultima = pagina(tour, R.string.aspt_header_6);
        TextView aviso = (TextView) ultima.findViewById(R.id.descriptionParTextView);
        assertEquals(View.VISIBLE, aviso.getVisibility());
        assertEquals(View.GONE, ultima.findViewById(R.id.descriptionTextView).getVisibility());
        // The notice joins the first string part, the maker, a space, the model, a comma and the
        // second string part.
        assertEquals(tour.getString(R.string.aspt_description_6_par_1) + " HUAWEI EML-L29, " + tour.getString(R.string.aspt_description_6_par_2),
                aviso.getText().toString());
        // Page 5 keeps its normal description; only the last page swaps its text.
        TextView primera = (TextView) pagina(tour, R.string.aspt_header_5).findViewById(R.id.descriptionTextView);
        assertEquals(tour.getString(R.string.aspt_description_5), primera.getText().toString());
    }
}
