package com.garvevo.takemycar.controller.hotitworks;

import android.os.Bundle;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;

/**
 * Explains the booking steps. The drawer opens it; the text is all in the layout.
 */
public class HowItWorksActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
        setTitle("How it works");
    }
}
