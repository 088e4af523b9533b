/*
 * Builds the pages of a product tour for a ViewPager. Each page is a freshly inflated layout
 * filled from parallel resource arrays indexed by page position. instantiateItem picks the image
 * and heading for the position, then passes Build.MANUFACTURER and Build.MODEL to a MetodosComunes
 * check. When that check returns true, the last page shows text built from the device's maker and
 * model instead of its fixed description. The inflated view itself serves as the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same object from the
 * container.
 */
package com.elroto.mejordormir;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlideAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;

    /**
     * These arrays are all read with the same page index, so each needs at least as many entries
     * as slide_headings, which sets the page count (six).
     */
    public int[] slide_images_int = {
            R.drawable.mejor_dormi_alta_tiny,
            R.drawable.ic_levantarse,
            R.drawable.ic_acostarse,
            R.drawable.ic_levantarse,
            R.drawable.ic_powernap,
            R.drawable.ic_warning_black_24dp // warning icon
            };

    public int[] slide_backgound_color_int = {
            R.drawable.layout_bg_slide_product_tour_1,
            R.drawable.layout_bg_slide_product_tour_2,
            R.drawable.layout_bg_slide_product_tour_3,
            R.drawable.layout_bg_slide_product_tour_4,
            R.drawable.layout_bg_slide_product_tour_5,
            R.drawable.layout_bg_slide_product_tour_5 // TODO hacer alternativo el color de fondo para el caso del no soporte de alarmas
    };

    public int[] slide_headings = {
            R.string.aspt_header_1,
            R.string.aspt_header_2,
            R.string.aspt_header_3,
            R.string.aspt_header_4,
            R.string.aspt_header_5,
            R.string.aspt_header_6
            };

    public int[] slide_descriptions = {
            R.string.aspt_description_1,
            R.string.aspt_description_2,
            R.string.aspt_description_3,
            R.string.aspt_description_4,
            R.string.aspt_description_5,
            R.string.aspt_description_6_gen
            };

    public SlideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The page count comes from the headings array alone; a shorter image or description array
        // would throw ArrayIndexOutOfBoundsException in instantiateItem.
        return slide_headings.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view as its key, so a plain reference comparison
        // matches them; the cast needs the layout's root to be a RelativeLayout.
        return view == (RelativeLayout)o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing the container with attachToRoot false gives the view the container's layout
        // parameters without adding it; the explicit addView below adds it once.
        View view = layoutInflater.inflate(R.layout.product_tour_slide_layout, container, false);

        // creamos el objeto y accedemos al metodo para obtener el aviso
        MetodosComunes nuevo_metodo_comunes = new MetodosComunes(context);

        ImageView slideImageView = (ImageView) view.findViewById(R.id.slideImageView);
        TextView headingTextView = (TextView) view.findViewById(R.id.headingTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        TextView descriptionParTextView = (TextView) view.findViewById(R.id.descriptionParTextView);

        slideImageView.setImageResource(slide_images_int[position]);
        headingTextView.setText(context.getResources().getString(slide_headings[position]));


        // Si el dispositivo no ejecuta las alarmas
        if( nuevo_metodo_comunes.check_device_for_alarm_failure_warning( Build.MANUFACTURER, Build.MODEL ) ){
            // Si es la ultima diapositiva, mostramos el aviso con la marca y el modelo
            if(position == slide_descriptions.length-1){

                EMDebug.log("SlideAdapter instantiateItem() for alarm failure warning", Thread.currentThread().getStackTrace()[2].getLineNumber());

                // On the last page, with the check true, the two description views swap so only
                // descriptionParTextView shows the assembled text; for example, maker X and model
                // Y give the par_1 text, then " X Y, ", then the par_2 text.
                descriptionParTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setVisibility(View.GONE);

                // The model is followed by a comma and a space before the second part of the
                // warning.
                descriptionParTextView.setText( context.getResources().getString(R.string.aspt_description_6_par_1) + " " + Build.MANUFACTURER + " " + Build.MODEL + ", " + context.getResources().getString(R.string.aspt_description_6_par_2));

            }else{
                // Every other page keeps the plain description even when the device check is true.
                descriptionParTextView.setVisibility(View.GONE);
                descriptionTextView.setVisibility(View.VISIBLE);

                descriptionTextView.setText(context.getResources().getString(slide_descriptions[position]));
            }

        }else{
            // Without the device check, every page, the last included, shows its entry from
            // slide_descriptions.
            descriptionParTextView.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.VISIBLE);

            descriptionTextView.setText(context.getResources().getString(slide_descriptions[position]));
        }


        // The ViewPager only displays pages that are children of its container; destroyItem undoes
        // this add.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it detaches that page;
        // the cast has the same RelativeLayout requirement as isViewFromObject.
        container.removeView( (RelativeLayout) object );
    }
}
