package com.qq.reader.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.fangtang.R;

/**
 * The reading progress panel: a slider over the book (0 to 100 per cent; an online book's slider
 * steps by chapter), the title at the slider's place, and previous / next chapter buttons. Letting
 * go of the slider seeks there through the {@link ChapterListListener}.
 */
public class ChapterListView extends BaseDialog {

    public interface ChapterListListener {
        void onSeek(double percent);

        void onNextChapter();

        void onPreviousChapter();

        String getSeekTitle(double percent);

        String getCurrentTitle();

        Double getCurrentPercent();
    }

    /** Slider steps per whole book when it is not stepped by chapter. */
    private static final int STEPS = 10000;

    private final LinearLayout root;
    private final TextView titleView;
    private final SeekBar seekBar;
    private final Button previous;
    private final Button next;
    private final int percentFormat;
    private ChapterListListener listener;

    public ChapterListView(Activity activity, int percentFormat, int bookSource) {
        this.percentFormat = percentFormat;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 24, 32, 24);
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        previous = new Button(activity);
        previous.setText(R.string.readview_prev_chapter);
        next = new Button(activity);
        next.setText(R.string.readview_next_chapter);
        seekBar = new SeekBar(activity);
        seekBar.setMax(STEPS);
        row.addView(previous);
        row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(next);
        root.addView(row);
        if (bookSource != 1) {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPreviousChapter();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextChapter();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    showTitle(listener == null ? null : listener.getSeekTitle(fraction()), fraction());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onSeek(fraction());
                }
            }
        });
        initDialog(activity, root, 0, true, false, true);
    }

    /** The slider's place as a fraction of the book (0..1). */
    double fraction() {
        return seekBar.getMax() == 0 ? 0 : (double) seekBar.getProgress() / seekBar.getMax();
    }

    private void showTitle(String title, double fraction) {
        String percent = getActivity().getString(percentFormat, String.format("%.1f", fraction * 100));
        titleView.setText(title == null ? percent : title + "  " + percent);
    }

    public void setListener(ChapterListListener listener) {
        this.listener = listener;
    }

    /** Puts the slider at percent (0..100) of the book. */
    public void setProgress(double percent) {
        seekBar.setProgress((int) Math.round(percent / 100 * seekBar.getMax()));
    }

    /** An online book's slider steps by chapter. */
    public void setChapterCount(int count) {
        if (count > 0) {
            double fraction = fraction();
            seekBar.setMax(count);
            seekBar.setProgress((int) Math.round(fraction * count));
        }
    }

    /** Enables the previous / next chapter buttons by whether there is one. */
    public void setChapterButtons(boolean hasPrevious, boolean hasNext) {
        previous.setEnabled(hasPrevious);
        next.setEnabled(hasNext);
    }

    /** Moves the slider and the title to where the book is now. */
    public void refreshProgress() {
        if (listener == null) {
            return;
        }
        Double current = listener.getCurrentPercent();
        if (current != null) {
            setProgress(current * 100);
        }
        showTitle(listener.getCurrentTitle(), fraction());
    }

    /** Sets the chapter buttons, shows where the book is and opens the panel. */
    public void updateState(boolean hasPrevious, boolean hasNext) {
        setChapterButtons(hasPrevious, hasNext);
        showTitle(listener == null ? null : listener.getCurrentTitle(), fraction());
        show();
    }

    public void setNightMode(boolean night) {
        root.setBackgroundColor(night ? 0xFF1C1C1C : 0xFFF7F7F7);
        titleView.setTextColor(night ? 0xFF8A8A8A : 0xFF333333);
    }
}
