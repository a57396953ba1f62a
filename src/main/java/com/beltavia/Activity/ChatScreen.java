/*
 * Shows the chat screen layout; back lets a view in that layout return to the previous screen.
 */
package com.beltavia.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.beltavia.R;

public class ChatScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);


    }
    public void back(View v){
        onBackPressed();
    }
}
