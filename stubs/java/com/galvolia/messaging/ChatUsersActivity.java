// Stand-in for the Galvolia chat UI's contact list: the other users who logged in to chat, each with the
// configured placeholder or a letter avatar, or the configured empty-list message.
package com.galvolia.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolia.api.Galvolia;
import com.galvolia.messaging.avatar.LetterAvatarGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ChatUsersActivity extends AppCompatActivity {
    public ListView list;
    public TextView empty;
    private final List<JsonObject> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalvoliaUI.Config config = GalvoliaUI.getConfig();
        LinearLayout root = GalvoliaUI.screen(this, "Chat", config.mToolbarColor);
        empty = new TextView(this);
        empty.setText(config.emptyUserListMessage);
        empty.setPadding(32, 32, 32, 32);
        empty.setVisibility(View.GONE);
        root.addView(empty);
        list = new ListView(this);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LetterAvatarGenerator avatars = new LetterAvatarGenerator(this, null);
        list.setAdapter(new ArrayAdapter<JsonObject>(this, 0, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String name = GalvoliaUI.s(users.get(position), "name");
                LinearLayout row = new LinearLayout(ChatUsersActivity.this);
                row.setPadding(24, 24, 24, 24);
                ImageView avatar = new ImageView(ChatUsersActivity.this);
                avatar.setImageBitmap(config.contactPlaceHolder != null
                        ? config.contactPlaceHolder : avatars.render(name, true));
                row.addView(avatar);
                TextView text = new TextView(ChatUsersActivity.this);
                text.setText(name);
                text.setPadding(24, 0, 0, 0);
                row.addView(text);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ConversationActivity.class)
                        .putExtra("id", GalvoliaUI.s(users.get(position), "id"))
                        .putExtra("name", GalvoliaUI.s(users.get(position), "name"))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Galvolia.userId() == null) {
            empty.setVisibility(View.VISIBLE);
            return;
        }
        GalvoliaUI.request("users?me=" + Galvolia.userId(), null, json -> {
            users.clear();
            if (GalvoliaUI.ok(json)) {
                for (JsonElement e : json.getAsJsonArray("data")) users.add(e.getAsJsonObject());
            }
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
