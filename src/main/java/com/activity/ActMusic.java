/*
 * Shows the act_music layout after ActBasic's shared onCreate setup and adds no logic of its own.
 */
package com.activity;

import android.os.Bundle;

public class ActMusic extends ActBasic {
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music);
    }
}
