/*
 * Shows the app's menu screen: a text header with a close button, plus a list of rows that each
 * start another activity. Most rows open ActivityConfigFrame and differ only in the intent action
 * string ("howto", "privPol", "feedback", "lang", "updates"). The rest open ActivityConfig,
 * ActivityPremium and ActivityVellarel. The language row is hidden for English or Spanish locales;
 * otherwise its title comes from the device locale and is passed along as an extra. onResume can
 * refresh dark mode and shows or hides an updates warning from a flag in AppSettings.
 */
package com.vellarel.travelness_travel_diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.ui.MediaActivity;
import app.util.AppSettings;

import java.util.Locale;

public class ActivityMenu extends MediaActivity {
    /**
     * Found at the end of onCreate and shown or hidden on every onResume from
     * AppSettings.showUpdatesGreenWarning.
     */
    public View updatesWarning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_text_header);
        // The menu body is inflated into the stub of the shared header layout; the row ids looked
        // up below exist only after inflate.
        ViewStub stub = (ViewStub) findViewById(R.id.body_stub);
        stub.setLayoutResource(R.layout.activity_body_menu);
        stub.inflate();
        View header = findViewById(R.id.icon_header_button);
        // The header button and title are wired only when the layout has the button; without it,
        // the title is left unset.
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMenu.this.finish();
                }
            });
            ((TextView) findViewById(R.id.headerTitle)).setText(R.string.menu);
        }
        // Every row handler below adds the same two flags to its intent before starting the target
        // activity.
        findViewById(R.id.config_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityConfig.class);
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        findViewById(R.id.config_howto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityConfigFrame.class);
                // Rows that open ActivityConfigFrame are told apart only by this action string;
                // each uses a different one.
                intent.setAction("howto");
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        findViewById(R.id.config_legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityConfigFrame.class);
                intent.setAction("privPol");
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        findViewById(R.id.config_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityConfigFrame.class);
                intent.setAction("feedback");
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        findViewById(R.id.config_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityPremium.class);
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        findViewById(R.id.menu_vellarel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityVellarel.class);
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        // Final so it can be read consistently for both checks below; the locale is taken once,
        // when the screen is created.
        final Locale locale = Locale.getDefault();
        // For English or Spanish locales, the language row and its separator are removed from the
        // layout, so they take no space.
        if (AppSettings.isEnglishOrSpanish(locale)) {
            findViewById(R.id.menu_lang).setVisibility(View.GONE);
            findViewById(R.id.separator_lang).setVisibility(View.GONE);
        } else {
            TextView titleView = (TextView) findViewById(R.id.title_lang);
            // Accented locales use the fixed lang_title text. Others get title_lang formatted with
            // the locale's display language name, as returned by getDisplayLanguage for that
            // locale.
            if (AppSettings.usesAccentedLocale(locale)) {
                titleView.setText(R.string.lang_title);
            } else {
                titleView.setText(getString(R.string.title_lang, locale.getDisplayLanguage()));
            }
            // The shown title is captured as a final String so the click handler can pass the same
            // text as the "langTitle" extra.
            final String titleText = titleView.getText().toString();
            findViewById(R.id.menu_lang).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityConfigFrame.class);
                    intent.setAction("lang");
                    intent.putExtra("langTitle", titleText);
                    intent.addFlags(131072);
                    intent.addFlags(65536);
                    ActivityMenu.this.startActivity(intent);
                }
            });
        }
        findViewById(R.id.menu_updates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMenu.this.getBaseContext(), ActivityConfigFrame.class);
                intent.setAction("updates");
                intent.addFlags(131072);
                intent.addFlags(65536);
                ActivityMenu.this.startActivity(intent);
            }
        });
        // Must be assigned here because onResume uses it without a null check.
        this.updatesWarning = findViewById(R.id.updates_warning);
    }

    @Override
    public void onResume() {
        // Called before super so that returning to this screen plays no transition animation.
        overridePendingTransition(0, 0);
        super.onResume();
        // freshlyCreated comes from MediaActivity; dark mode is re-applied only when it is set.
        if (this.freshlyCreated) {
            AppSettings.updateDarkMode(this);
        }
        // Checked on every resume, so a change to the flag made while another screen was open
        // shows up on return.
        if (AppSettings.showUpdatesGreenWarning) {
            this.updatesWarning.setVisibility(View.VISIBLE);
        } else {
            this.updatesWarning.setVisibility(View.GONE);
        }
    }
}
