package com.draleno.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import utils.Utils;

/**
 * Lets the user pick the language and whom to meet. The choices are saved under "language" and
 * "sexuality" with the values MainActivity.filterUsers compares, and saving starts MainActivity
 * again.
 */
public class SettingsActivity extends AppCompatActivity {
    RadioGroup languageGroup,sexualityGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        languageGroup=(RadioGroup)findViewById(R.id.languageGroup);
        sexualityGroup=(RadioGroup)findViewById(R.id.sexualityGroup);

        // Unset choices show MainActivity's defaults, english and men.
        languageGroup.check("french".equals(Utils.getData(SettingsActivity.this,"language")) ? R.id.french : R.id.english);
        sexualityGroup.check("women".equals(Utils.getData(SettingsActivity.this,"sexuality")) ? R.id.women : R.id.men);

        findViewById(R.id.saveSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each radio button's tag is the value that MainActivity compares.
                Utils.setData(SettingsActivity.this,"language",(String)findViewById(languageGroup.getCheckedRadioButtonId()).getTag());
                Utils.setData(SettingsActivity.this,"sexuality",(String)findViewById(sexualityGroup.getCheckedRadioButtonId()).getTag());
                startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
