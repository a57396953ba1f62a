/*
 * A static help screen: it inflates its layout and wires the back arrow to the default back
 * behavior.
 */
package com.beltavia.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.beltavia.R;

public class Help extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());
    }
}
