/*
 * Launch screen that logs the entry time, animates the title image and text, and opens the Auth
 * screen when the title image or title row is tapped.
 */
package com.game.mrr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.game.mrr.util.AppLog;

import java.util.Calendar;

public class splash extends AppCompatActivity {
    public void openAuthScreen() {
        Intent myIntent = new Intent(splash.this, Auth.class);
        // CLEAR_TOP with SINGLE_TOP reuses an Auth instance already in the task and clears
        // whatever is above it. finish removes the splash screen, so Back does not return to it.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logInfo("****************ENTER********************", Calendar.getInstance().getTime().toString());
        setContentView(R.layout.splash);
        findViewById(R.id.titleimage).setAnimation(AnimationUtils.loadAnimation(splash.this, R.anim.in_animation));
        findViewById(R.id.toast_textfield).setAnimation(AnimationUtils.loadAnimation(splash.this, R.anim.flash_animation));
        findViewById(R.id.titleimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthScreen();
            }
        });
        findViewById(R.id.titlerow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthScreen();
            }
        });
    }
}
