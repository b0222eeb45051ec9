/*
 * An EditText that drives two kinds of suggestion list. setSuggestions wires a ListView elsewhere
 * in the layout, whose visibility the box toggles. setAdapter wires a ListPopupWindow anchored
 * under the box, which follows its adapter's data changes. hideDropDown closes both,
 * isDropDownVisible reports either, and each list has its own pick listener.
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A search box with a list of suggestions under it: the list shows the suggestion source's rows
 * while there is something to suggest; picking a row puts its text into the box (when the row
 * has one) and tells the listener.
 */
public class DropDownEditText extends EditText {
    /** The rows' texts: what picking a row puts into the box (null: nothing, "": leave the box). */
    public interface SuggestionSource {
        CharSequence getSuggestionText(int position);
    }

    /** The adapter learns the list that shows it (to hand clicks on its rows' buttons to it). */
    public interface SuggestionClickListener {
        void setListView(ListView lv);
    }

    /** Hears a picked row. */
    public interface OnSuggestionPickedListener {
        void onSuggestionPicked(int position, CharSequence text);
    }

    /**
     * Set by setSuggestions; until then showDropDown and dismissDropDown do nothing.
     */
    private ListView mListView;
    private OnSuggestionPickedListener mPickedListener;

    public DropDownEditText(Context context) {
        super(context);
    }

    public DropDownEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list that shows the adapter's suggestions. */
    public <T extends ListAdapter & SuggestionSource> void setSuggestions(ListView listView, final T adapter) {
        mListView = listView;
        listView.setAdapter(adapter);
        if (adapter instanceof SuggestionClickListener) {
            ((SuggestionClickListener) adapter).setListView(listView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CharSequence text = adapter.getSuggestionText(position);
                // Null or empty text leaves the box as it is; the listener still hears the pick
                // with that text.
                if (text != null && text.length() > 0) {
                    setText(text);
                    // Puts the cursor after the picked text; e.g. "abc" leaves it at 3.
                    setSelection(text.length());
                }
                if (mPickedListener != null) {
                    mPickedListener.onSuggestionPicked(position, text);
                }
                // The list is hidden after every pick, whether or not text was put in.
                dismissDropDown();
            }
        });
    }

    public void setOnSuggestionPickedListener(OnSuggestionPickedListener listener) {
        mPickedListener = listener;
    }

    public void showDropDown() {
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissDropDown() {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Made by setAdapter; null until then, which makes hideDropDown touch only the ListView.
     */
    private android.widget.ListPopupWindow mPopup;
    private AdapterView.OnItemClickListener mItemClickListener;

    /** Shows the adapter's suggestions in a drop-down under the box while it has any. */
    public <T extends ListAdapter & SuggestionSource> void setAdapter(final T adapter) {
        mPopup = new android.widget.ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setAdapter(adapter);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(parent, view, position, id);
                }
                // The popup closes after the listener runs; hideDropDown also hides the ListView.
                hideDropDown();
            }
        });
        // Every change the adapter reports shows or dismisses the popup according to its count.
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                // The popup is only shown once the box is attached to a window; before that, or
                // with no rows, it is dismissed.
                if (adapter.getCount() > 0 && getWindowToken() != null) {
                    mPopup.show();
                } else {
                    mPopup.dismiss();
                }
            }
        });
    }

    /** Hears a picked row of the drop-down set by {@link #setAdapter}. */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void hideDropDown() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
        dismissDropDown();
    }

    public boolean isDropDownVisible() {
        // True when either the popup is showing or the ListView is visible.
        return (mPopup != null && mPopup.isShowing())
                || (mListView != null && mListView.getVisibility() == View.VISIBLE);
    }
}
