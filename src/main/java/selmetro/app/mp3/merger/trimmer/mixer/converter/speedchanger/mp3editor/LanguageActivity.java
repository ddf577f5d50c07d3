/*
 * Shows one tappable row per language and marks the row whose code matches the language
 * ClickCounter has saved. A tap saves that code, reopens DashboardActivity and closes this screen.
 * CODES and NAMES are parallel arrays read with the same index, so an entry added to one needs a
 * matching entry at the same place in the other.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.ClickCounter;

/**
 * Lists the languages that AppSettingActivity names. A choice is stored for ClickCounter and the
 * app restarts from the dashboard, so every screen applies it in onCreate.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * The loop runs to CODES.length and reads NAMES[i], so a NAMES shorter than CODES throws
     * ArrayIndexOutOfBoundsException while the rows are built.
     */
    static final String[] CODES = {"en", "cs", "da", "de", "el", "es", "fr", "hu", "it", "ja", "ko", "nl", "ru", "tr"};
    static final int[] NAMES = {R.string.english_txt, R.string.czech_txt, R.string.danish_txt, R.string.german_txt,
            R.string.greek_txt, R.string.spanish_txt, R.string.french_txt, R.string.hungarian_txt, R.string.italian_txt,
            R.string.japanses_txt, R.string.korean_txt, R.string.dutch_txt, R.string.russian_txt, R.string.turkish_txt};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the layout is inflated after the stored language is in
        // place.
        Mp3EditorApplication.applyLocale(this);
        setContentView(R.layout.activity_language);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.language_text);
        ((ImageView) findViewById(R.id.ToolbarBackImageView)).setOnClickListener(v -> finish());
        LinearLayout list = findViewById(R.id.LanguageListLayout);
        String current = ClickCounter.getSavedLanguage();
        for (int i = 0; i < CODES.length; i++) {
            final String code = CODES[i];
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.spinner_view_one, list, false);
            row.setText(NAMES[i]);
            row.setBackgroundResource(R.drawable.language_row);
            // With no saved code, or with one that is not in CODES, no row starts selected.
            row.setSelected(code.equals(current));
            row.setOnClickListener(v -> choose(code));
            list.addView(row);
        }
    }

    private void choose(String code) {
        ClickCounter.init(this);
        ClickCounter.saveLanguage(code);
        // CLEAR_TOP removes any screens above an existing dashboard in the task, and finish closes
        // this one.
        startActivity(new Intent(this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
