/*
 * Shows the screen laid out in activity_privecy_policy; it binds the header, title, description,
 * number and list views without setting any content in them, and makes the back image close the
 * screen.
 */
package com.beltavia.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavia.R;

public class PrivecyPolicy extends AppCompatActivity {

    private RelativeLayout header, bottomlist;
    private ImageView back;
    private TextView videoname, tvVideodiscription,number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privecy_policy);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        // The lambda calls onBackPressed, so tapping the image leaves this screen exactly as the
        // device back key would.
        back.setOnClickListener(v -> onBackPressed());
        header = (RelativeLayout) findViewById(R.id.header);
        videoname = (TextView) findViewById(R.id.videoname);
        bottomlist = (RelativeLayout) findViewById(R.id.bottomlist);
        tvVideodiscription = (TextView) findViewById(R.id.tvVideodiscription);
        number = (TextView) findViewById(R.id.number);
    }
}
