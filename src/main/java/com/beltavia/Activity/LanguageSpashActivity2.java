/*
 * Shows five language images; tapping one opens the dashboard, closes this screen, and applies and
 * stores the chosen locale. On start, onCreate wires the views and listeners and then reapplies
 * the stored locale through loadLocale. loadLocale reuses changeLocale, so it writes the same
 * value back to preferences. The preferences object and its editor are static and set in
 * initViews, so saveLocale works only after initViews has run in some instance.
 */
package com.beltavia.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beltavia.R;

import java.util.Locale;

public class LanguageSpashActivity2 extends AppCompatActivity implements View.OnClickListener {
    private ImageView english_button, chinese_button, french_button, korian_button, russian_button;
    /**
     * Preference file name and the key under which the language code is kept; loadLocale and
     * saveLocale must use the same pair.
     */
    private static final String Locale_Preference = "Locale Preference";
    private static final String Locale_KeyValue = "Saved Locale";
    /**
     * Static so that the static saveLocale can reach them; they hold the objects from whichever
     * instance last ran initViews.
     */
    private static SharedPreferences sharedPreferences;
    private  static SharedPreferences.Editor editor;
    Intent intent=null;
    private  static Locale myLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_language_spash);
        initViews();
        setListeners();
        // Runs after initViews because it reads the sharedPreferences set there.
        loadLocale();

    }
    private void initViews() {
        sharedPreferences=getSharedPreferences(Locale_Preference,Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        english_button = (ImageView) findViewById(R.id.english_button);
        chinese_button = (ImageView) findViewById(R.id.chinese_button);
        french_button = (ImageView) findViewById(R.id.french_button);
        korian_button = (ImageView) findViewById(R.id.korian_button);
        russian_button = (ImageView) findViewById(R.id.russian_button);
    }

    private void setListeners() {
        english_button.setOnClickListener(this);
        chinese_button.setOnClickListener(this);
        french_button.setOnClickListener(this);
        korian_button.setOnClickListener(this);
        russian_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts as en, so a view id matched by no case below still applies English.
        String lang="en";

        switch (v.getId())
        {
            case R.id.english_button:
                lang="en";
                // Each case starts the dashboard and calls finish before the locale is changed
                // below; the change still runs because finish only schedules the close.
                startActivity(new Intent(LanguageSpashActivity2.this, Dashboard.class));
                finish();
                break;
            case R.id.chinese_button:
                lang="zh";
                startActivity(new Intent(LanguageSpashActivity2.this, Dashboard.class));
                finish();
                break;
            case R.id.french_button:
                lang="fr";
                startActivity(new Intent(LanguageSpashActivity2.this, Dashboard.class));
                finish();
                break;
            case R.id.korian_button:
                lang="ko";
                startActivity(new Intent(LanguageSpashActivity2.this, Dashboard.class));
                finish();
                break;
            case R.id.russian_button:
                lang="ru";

                startActivity(new Intent(LanguageSpashActivity2.this, Dashboard.class));
                finish();
                break;
        }

        // Example: tapping the French image sets lang to fr, so fr is saved and becomes the
        // default locale.
        changeLocale(lang);

    }
    public void changeLocale(String lang) {
        // An empty code is ignored, leaving both the current locale and the stored value
        // unchanged.
        if (lang.equalsIgnoreCase(""))
            return;
        myLocale = new Locale(lang);//Set Selected Locale
        saveLocale(lang);//Save the selected locale
        Locale.setDefault(myLocale);//set new locale as default
        // A fresh Configuration carries only the new locale; updateConfiguration applies it to the
        // base context's resources with the current display metrics.
        Configuration config = new Configuration();//get Configuration
        config.locale = myLocale;//set config locale as selected locale
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());//Update the config

    }

    public static void saveLocale(String lang) {

        // commit writes synchronously, so the value is stored before changeLocale goes on.
        editor.putString(Locale_KeyValue, lang);
        editor.commit();

    }
    public void loadLocale()
    {
        // On first launch no key is saved, so en is used and then written back by changeLocale.
        String language =sharedPreferences.getString(Locale_KeyValue,"en");
        changeLocale(language);

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
