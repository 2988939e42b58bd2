/*
 * Shows the static submit-video layout and has no other behaviour.
 */
package com.alroria.videostatus.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alroria.videostatus.R;

public class SubmitVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_video);
    }
}
