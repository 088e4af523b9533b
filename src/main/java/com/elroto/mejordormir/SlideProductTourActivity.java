/*
 * Runs a portrait-only product tour made of a ViewPager fed by SlideAdapter, a row of bullet dots,
 * back, next and close buttons, and a gradient background that changes per page. onPageSelected is
 * the hub: it rebuilds the dots, stores the page in mCurrentPage, relabels and shows or hides the
 * buttons, and swaps the background. The button listeners read mCurrentPage, so they act on the
 * last page the ViewPager reported. Finishing on the last page or pressing close starts
 * HomeActivity.
 */
package com.elroto.mejordormir;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlideProductTourActivity extends AppCompatActivity {

    private ViewPager mSlideViewPager;
    private RelativeLayout mRootRelativeLayout;
    private LinearLayout mDotsLinearLayout;
    private SlideAdapter mSlideAdapter;

    private Button mBackButton;
    private Button mNextButton;
    private Button mCloseButton;

    /**
     * Recreated by every addDotsIndicator call; its length doubles as the page count when
     * onPageSelected checks for the last page.
     */
    private TextView[] mDots;

    /**
     * Five backgrounds serve six pages, so positions 4 and 5 share gd5.
     */
    GradientDrawable gd1;
    GradientDrawable gd2;
    GradientDrawable gd3;
    GradientDrawable gd4;
    GradientDrawable gd5;

    /**
     * Written only in onPageSelected; it starts at 0 to match the ViewPager's initial page, which
     * does not fire onPageSelected.
     */
    private int mCurrentPage = 0;

    private boolean primeraVez;


    private TextView TextViewTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // forzamos la orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_slide_product_tour);

        // creamos el objeto de metodos comunes
        MetodosComunes nuevo_metodo_comunes = new MetodosComunes(SlideProductTourActivity.this);

        mRootRelativeLayout = (RelativeLayout) findViewById(R.id.rootRelativeLayout);

        mSlideViewPager = (ViewPager) findViewById(R.id.slideViewPager);
        mDotsLinearLayout = (LinearLayout) findViewById(R.id.dotsLinearLayout);

        mBackButton = (Button) findViewById(R.id.backButton);
        mNextButton = (Button) findViewById(R.id.nextButton);

        mCloseButton = (Button) findViewById(R.id.closeButton);

        // En la primera ejecucion se oculta el boton de cerrar
        primeraVez = nuevo_metodo_comunes.GetCheckFirstRun();

        // When GetCheckFirstRun returns true, the close button is removed from the layout, so
        // leaving through the tour takes Next on the last page.
        if(primeraVez){
            mCloseButton.setVisibility(View.GONE);
        }else{
            mCloseButton.setVisibility(View.VISIBLE);
        }

        // Each gradient runs top to bottom between its two colors, and a zero radius keeps square
        // corners.
        gd1 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFF092E6D,0XFF5492B2});
        gd1.setCornerRadius(0f);

        gd2 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFF0F3472,0XFF7FADC4});
        gd2.setCornerRadius(0f);

        gd3 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFF1B3F78,0XFFB1CDDB});
        gd3.setCornerRadius(0f);

        gd4 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFF2D4F84,0XFFD8E6ED});
        gd4.setCornerRadius(0f);

        gd5 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xFF496594,0XFFEFF5F8});
        gd5.setCornerRadius(0f);

        // Set here because onPageSelected does not run for the initial page 0.
        mRootRelativeLayout.setBackground(gd1);

        mSlideAdapter = new SlideAdapter(this);
        mSlideViewPager.setAdapter(mSlideAdapter);
        // Draws the dots for page 0; the back and next buttons keep their layout-defined state
        // until the first onPageSelected.
        addDotsIndicator(mCurrentPage);
        mSlideViewPager.addOnPageChangeListener(viewListener);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With six pages the last index is 5: Next there opens HomeActivity, and on any
                // other page it scrolls with animation to mCurrentPage + 1.
                if(mCurrentPage==mSlideAdapter.getCount()-1){
                    volverAlHome();
                } else{
                    mSlideViewPager.setCurrentItem(mCurrentPage + 1,true);
                }

            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 0 this asks for -1, which ViewPager clamps to 0.
                mSlideViewPager.setCurrentItem(mCurrentPage - 1, true);
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volverAlHome();
            }
        });

    }

    public void addDotsIndicator(int position){
        // Rebuilds every dot on each call; removeAllViews keeps earlier dots from piling up in the
        // row.
        mDots = new TextView[mSlideAdapter.getCount()];
        mDotsLinearLayout.removeAllViews();

        for(int i = 0; i < mDots.length; i++){
            mDots[i] = new TextView(this);

            // The HTML entity renders a bullet character.
            mDots[i].setText( Html.fromHtml("&#8226;") );
            mDots[i].setTextSize(35);

            // For example, position 2 of 6 colors dot 2 with colorWhite and dots 0, 1, 3, 4 and 5
            // with colorTransparentWhite.
            if(i == position){
                mDots[position].setTextColor( getResources().getColor(R.color.colorWhite) );
            }else{
                mDots[i].setTextColor( getResources().getColor(R.color.colorTransparentWhite) );
            }

            mDotsLinearLayout.addView(mDots[i]);
        }
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Must run before the last-page check below, which reads the rebuilt mDots length.
            addDotsIndicator(position);
            mCurrentPage = position;

            // Every branch sets enabled state, visibility and labels, so nothing carries over from
            // the previous page; page 0 hides back, and the last page turns Next into the finish
            // label.
            if(position == 0){
                mNextButton.setEnabled(true);
                mBackButton.setEnabled(false);
                mBackButton.setVisibility(View.INVISIBLE);

                mNextButton.setText( getResources().getString(R.string.aspt_button_next) );
                mBackButton.setText("");
            }
            else if(position == mDots.length - 1){
                mNextButton.setEnabled(true);
                mBackButton.setEnabled(true);
                mBackButton.setVisibility(View.VISIBLE);

                mNextButton.setText( getResources().getString(R.string.aspt_button_finish) );
                mBackButton.setText( getResources().getString(R.string.aspt_button_prev) );

            }
            else{
                mNextButton.setEnabled(true);
                mBackButton.setEnabled(true);
                mBackButton.setVisibility(View.VISIBLE);

                mNextButton.setText( getResources().getString(R.string.aspt_button_next) );
                mBackButton.setText( getResources().getString(R.string.aspt_button_prev) );
            }

            // Cambiamos el color del panel de fondo
            if(position == 0){
                // Positions 0 to 3 map to gd1 through gd4, and any later position falls to gd5.
                mRootRelativeLayout.setBackground(gd1);
            }
            else if(position == 1){
                mRootRelativeLayout.setBackground(gd2);
            }
            else if(position == 2){
                mRootRelativeLayout.setBackground(gd3);
            }
            else if(position == 3){
                mRootRelativeLayout.setBackground(gd4);
            }
            else {
                mRootRelativeLayout.setBackground(gd5);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void volverAlHome(){

        Intent intent = new Intent(this, HomeActivity.class);

        // No finish call or Intent flags are used, so the tour stays beneath HomeActivity in the
        // back stack.
        startActivity(intent);

    }

}
