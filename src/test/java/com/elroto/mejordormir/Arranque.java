/*
 * Starts the app under Robolectric the way a launcher would: it asks the package manager for the
 * package's launch intent, loads the activity class that intent names, and takes it through setup.
 * The window's decor view then feeds two outputs in turn. A recursive walk prints the visible
 * non-empty texts, and a drawing into an ARGB_8888 bitmap is written out as a PNG. Between these,
 * the first activity the screen started on top of itself during setup, if any, is reported.
 */
package com.elroto.mejordormir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Arranca la app en su host, Robolectric, como lo haria el lanzador: abre la actividad MAIN/LAUNCHER
 * del manifiesto, imprime los textos de su pantalla y guarda una captura en target/arranque.png.
 * Uso: mvn test -Dtest=Arranque (ver README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity; a null launch intent would already throw NullPointerException at getComponent.
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity pantalla = Robolectric.buildActivity(clase, lanzador).setup().get();

        System.out.println("Pantalla: " + clase.getSimpleName());
        View raiz = pantalla.getWindow().getDecorView();
        imprimirTextos(raiz);
        // getNextStartedActivity returns only the first queued intent, so if setup started several
        // activities, only one is reported.
        Intent abierta = shadowOf(pantalla).getNextStartedActivity();
        if (abierta != null) {
            System.out.println("Abrio encima: " + abierta.getComponent().getShortClassName());
        }

        // The bitmap takes the decor view's laid-out size, which the class-level qualifiers fix at
        // 360x640 dp at xhdpi; a zero width or height would make createBitmap throw.
        Bitmap captura = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(captura));
        // The relative path resolves against the working directory, so target/ must already exist
        // there; try-with-resources closes the stream even if compress throws.
        try (FileOutputStream salida = new FileOutputStream("target/arranque.png")) {
            captura.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Captura: target/arranque.png");
    }

    /**
     * Walks depth-first with children in index order; a view that is not VISIBLE returns at once,
     * so its whole subtree is skipped and texts under a GONE or INVISIBLE parent are never
     * printed.
     */
    private static void imprimirTextos(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
