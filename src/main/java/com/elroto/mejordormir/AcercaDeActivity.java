/*
 * Shows the about screen: six link TextViews are made tappable, and their URL spans are swapped
 * for a subclass that draws without an underline. A handler returns to HomeActivity. onCreate must
 * set the layout before the lookups.
 */
package com.elroto.mejordormir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class AcercaDeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbox_acerca_de);

        // Play Store
        TextView tv_play_store_link = (TextView) findViewById(R.id.textView_play_store_link);
        // LinkMovementMethod routes taps on the text to its URLSpans, so without it the links
        // render but open nothing. The same two steps repeat for each link view below.
        tv_play_store_link.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(tv_play_store_link);

        // Power nap
        TextView tv_power_nap_link = (TextView) findViewById(R.id.textView_power_nap_link);
        tv_power_nap_link.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(tv_power_nap_link);

        // Como despertar sin sueno
        TextView tv_como_despertar_sin_sueno_link = (TextView) findViewById(R.id.textView_como_despertar_sin_sueno_link);
        tv_como_despertar_sin_sueno_link.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(tv_como_despertar_sin_sueno_link);

        // Privacidad
        TextView tv_privacidad_link = (TextView) findViewById(R.id.textView_privacidad_link);
        tv_privacidad_link.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(tv_privacidad_link);

        // Condiciones
        TextView tv_condiciones_del_servicio_link = (TextView) findViewById(R.id.textView_condiciones_del_servicio_link);
        tv_condiciones_del_servicio_link.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(tv_condiciones_del_servicio_link);

        // Version web
        TextView tv_version_web_link = (TextView) findViewById(R.id.textView_version_web_link);
        tv_version_web_link.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(tv_version_web_link);

    }

    private void stripUnderlines(TextView textView) {
        // Copies the view's text into a mutable Spannable so spans can be swapped. Text without
        // URLSpans passes through the loop untouched and is set back as it was.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            // Start and end are read before removeSpan, because a removed span no longer reports a
            // position. The replacement covers the same range with the same URL.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    /**
     * Keeps URLSpan's click behaviour and changes only drawing: the parent styles the link, then
     * the underline is turned off.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * It is public and takes a View, as a layout onClick handler must. It starts HomeActivity but
     * does not finish this activity.
     */
    public void cerrar_acerca_de(View view) {
        Intent i = new Intent(this, HomeActivity.class);
        this.startActivity(i);
    }

}
