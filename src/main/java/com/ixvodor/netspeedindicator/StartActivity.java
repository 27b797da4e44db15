/*
 * Launcher screen that opens the settings or theme screen on a button tap. It publishes itself in
 * a static field so that another screen can finish it.
 */
package com.ixvodor.netspeedindicator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: leads to the settings and theme screens.
 */
public class StartActivity extends AppCompatActivity {
    /**
     * Held so that the settings screen can finish it before it opens a fresh one.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity start_activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Stored on every creation, so a recreated instance replaces the old reference.
        start_activity = this;

        findViewById(R.id.start_btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, AppSettingsActivity.class));
            }
        });
        findViewById(R.id.start_btn_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StartActivity.this, ThemesActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only while it still points here, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (start_activity == this) {
            start_activity = null;
        }
    }
}
