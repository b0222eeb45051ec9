/*
 * Polls until the current fragment's list adapter holds at least the requested number of BaseCard
 * items, then lays the list out and asks the adapter for every row view before returning the
 * cards. open starts the two-level screen from an intent through Robolectric and passes it to of.
 * cards reads the adapter's items and keeps only the BaseCard ones.
 */
package com.qq.reader.module.bookstore.qnative;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlefen.fangtang.R;
import com.qq.reader.WaitFor;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreTwoLevelActivity;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Opens a native page's screen from the intent the app started and reads the cards its list shows. */
public final class ShownCards {
    private ShownCards() {
    }

    /** The screen's cards in list order, once it shows at least count of them (each bound to its view). */
    public static List<BaseCard> open(Intent intent, int count) throws InterruptedException {
        return of(Robolectric.buildActivity(NativeBookStoreTwoLevelActivity.class, intent).setup().get(), count);
    }

    /** The same as {@link #open(Intent, int)} for a screen already started. */
    public static List<BaseCard> of(NativeBookStoreTwoLevelActivity screen, int count) throws InterruptedException {
        // A one-element array lets the lambda hand back the list it found, because a lambda may
        // only capture effectively final locals; whatever the last poll stored is used afterwards.
        ListView[] list = new ListView[1];
        WaitFor.waitFor(count + " cards", () -> {
            // While the screen loads, the fragment or its view can be null; a null list makes
            // cards return an empty list, so the poll keeps waiting instead of throwing.
            View root = screen.getCurrentFragment() == null ? null : screen.getCurrentFragment().getView();
            list[0] = root == null ? null : (ListView) root.findViewById(R.id.list_layout);
            return cards(list[0]).size() >= count;
        });
        // This collects every card present, which may be more than count.
        List<BaseCard> cards = cards(list[0]);
        // A fixed 1080 by 4000 layout gives the list a real size before its rows are built.
        list[0].layout(0, 0, 1080, 4000);
        for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
            // The returned view is discarded; this runs for every adapter item, cards or not, with
            // no view to reuse.
            list[0].getAdapter().getView(i, null, list[0]);
        }
        return cards;
    }

    private static List<BaseCard> cards(ListView list) {
        List<BaseCard> cards = new ArrayList<>();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BaseCard) {
                cards.add((BaseCard) adapter.getItem(i));
            }
        }
        return cards;
    }
}
