package com.qq.reader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixlefen.fangtang.R;

import java.util.ArrayList;

/**
 * The main screen: the user's book shelf.
 */
public class MainActivity extends Activity {
    private ListView shelfList;
    private ArrayAdapter<String> shelfAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        shelfList = (ListView) findViewById(R.id.bookshelf_list);
        shelfList.setEmptyView(findViewById(R.id.bookshelf_empty));
        shelfAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        shelfList.setAdapter(shelfAdapter);
    }
}
