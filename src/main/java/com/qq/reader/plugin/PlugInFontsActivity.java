/*
 * Lists font names from a string array as a single-choice list and checks the stored choice.
 * Tapping a row stores that row's position as the new font type and closes the screen.
 */
package com.qq.reader.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;

/**
 * The reader's font choice (extra "PLUGIN_TYPE" "2"): the fonts the host has built in. Picking one
 * stores it and returns RESULT_OK; going back returns RESULT_CANCELED.
 */
public class PlugInFontsActivity extends ReaderBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_fonts_activity);
        ListView list = (ListView) findViewById(R.id.plugin_fonts_list);
        // The stored font type is the row's position, both when checking a row and when saving
        // one, so the array's order must match the font-type numbering.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.plugin_fonts)));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(AppConfig.NightModeConfig.getFontType(this), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Back sets no result, so the caller then gets the default RESULT_CANCELED.
                AppConfig.NightModeConfig.setFontType(PlugInFontsActivity.this, position);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
