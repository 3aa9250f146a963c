package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvaria.app.roav.fmplayer_f2.R;

/**
 * The "common issues" page of the settings: short answers to the usual questions about the
 * charger's connection and FM transmitter.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2_activity_help);
    }
}
