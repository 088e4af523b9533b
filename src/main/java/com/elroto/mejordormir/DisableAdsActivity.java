/*
 * Shows the activity_disable_ads layout and adds no behaviour beyond inflating it.
 */
package com.elroto.mejordormir;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DisableAdsActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disable_ads);


    }


}
