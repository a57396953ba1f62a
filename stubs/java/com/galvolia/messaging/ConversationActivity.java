// Stand-in for the Galvolia chat UI's conversation with one user: the messages the chat server stores,
// sending a text, and calls; a call from the other user opens the incoming call screen when tapped.
package com.galvolia.messaging;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolia.api.Galvolia;
import com.galvolia.mediapicker.MediaPicker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class ConversationActivity extends AppCompatActivity {
    public ListView list;
    public EditText input;
    public Button send, audioCall, videoCall;
    private final List<JsonObject> messages = new ArrayList<>();
    private String peer, peerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peer = getIntent().getStringExtra("id");
        peerName = getIntent().getStringExtra("name");
        LinearLayout root = GalvoliaUI.screen(this, peerName, MediaPicker.getToolbarColor());
        LinearLayout calls = new LinearLayout(this);
        audioCall = button(calls, "Audio call", v -> call("audio"));
        videoCall = button(calls, "Video call", v -> call("video"));
        root.addView(calls);
        list = new ListView(this);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        list.setAdapter(new ArrayAdapter<JsonObject>(this, 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                JsonObject m = messages.get(position);
                TextView text = new TextView(ConversationActivity.this);
                text.setPadding(24, 16, 24, 16);
                text.setText((peer.equals(GalvoliaUI.s(m, "from")) ? peerName : Galvolia.userName())
                        + ": " + GalvoliaUI.s(m, "text"));
                return text;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            JsonObject m = messages.get(position);
            if (!"text".equals(GalvoliaUI.s(m, "type")) && peer.equals(GalvoliaUI.s(m, "from"))) {
                GalvoliaUI.call(this, peer, peerName, "video".equals(GalvoliaUI.s(m, "type")), true);
            }
        });
        LinearLayout bottom = new LinearLayout(this);
        input = new EditText(this);
        bottom.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        send = button(bottom, "Send", v -> send("text", input.getText().toString()));
        root.addView(bottom);
    }

    private Button button(LinearLayout row, String text, View.OnClickListener click) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(click);
        row.addView(b);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalvoliaUI.request("messages/" + Galvolia.userId() + "/" + peer, null, json -> {
            if (!GalvoliaUI.ok(json)) return;
            messages.clear();
            for (JsonElement e : json.getAsJsonArray("data")) messages.add(e.getAsJsonObject());
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
        });
    }

    /** The call goes to the other user as a message of its type, then its screen opens. */
    private void call(String type) {
        send(type, "audio".equals(type) ? "Audio call" : "Video call");
        GalvoliaUI.call(this, peer, peerName, "video".equals(type), false);
    }

    private void send(String type, String text) {
        FormBody form = new FormBody.Builder().add("from", String.valueOf(Galvolia.userId())).add("to", peer)
                .add("type", type).add("text", text).build();
        GalvoliaUI.request("send", form, json -> {
            if (!GalvoliaUI.ok(json)) {
                Toast.makeText(this, json == null ? "Chat server unreachable" : GalvoliaUI.s(json, "message"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            messages.add(json.getAsJsonObject("data"));
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            if ("text".equals(type)) input.setText("");
        });
    }
}
