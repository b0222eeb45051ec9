/*
 * Builds its own input bar and emoticon panel in code and passes input on to a ReplyActionListener
 * set by the screen. The emoticon key swaps between the soft keyboard and the panel, and the panel
 * inserts or deletes emoticon codes in the input. Focus or the open panel raises an optional mask
 * view, and a tap on the mask closes everything and reports a cancel. The mask, listener and
 * parent layout are held until release drops them.
 */
package com.qq.reader.common.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qq.reader.common.utils.DensityUtil;

/**
 * The reply box at the bottom of a comment screen: an input line with an emoticon key and a send
 * key, and the emoticon panel under it. While it is open the mask covers the screen above it;
 * tapping the mask closes it.
 */
public class ReplyView extends LinearLayout {
    /** What the screen does with the reply. */
    public interface ReplyActionListener {
        /** Whether the reply may be sent now (e.g. the user is logged in). */
        boolean canSend();

        void onSend(CharSequence content);

        void onCancel();

        void onTextChanged(CharSequence content);
    }

    private final EditText input;
    private final Button emoticonKey;
    private final Button sendKey;
    private final SystemEmoticonPanel panel;
    /**
     * This is optional; without a mask, showMask does nothing and there is no tap-to-close.
     */
    private View mask;
    private ViewGroup parentLayout;
    private ReplyActionListener listener;

    public ReplyView(Context context) {
        this(context, null);
    }

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        emoticonKey = new Button(context);
        emoticonKey.setText("表情");
        sendKey = new Button(context);
        sendKey.setText("发送");
        // Width 0 with weight 1 lets the input take whatever space the two keys leave.
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(emoticonKey, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(sendKey, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        panel = new SystemEmoticonPanel(context, new EmoticonPanelListener() {
            @Override
            public void onDeleteClicked() {
                // Deletes one character before the cursor, widened to a whole emoticon when a
                // replacement span ends exactly at the cursor. E.g. in "ab[微笑]" with the cursor at
                // 6 the span covers 2 to 6, so one press removes all four characters, while plain
                // text loses one.
                int start = input.getSelectionStart();
                // At position 0, or with no cursor (-1), there is nothing to delete.
                if (start > 0) {
                    Editable text = input.getText();
                    int from = start - 1;
                    for (ReplacementSpan span : text.getSpans(from, start, ReplacementSpan.class)) {
                        int spanStart = text.getSpanStart(span);
                        // Only a span that starts before the one-character range widens it; a span
                        // ending anywhere but the cursor is left alone.
                        if (text.getSpanEnd(span) == start && spanStart >= 0 && spanStart < from) {
                            from = spanStart;
                        }
                    }
                    text.delete(from, start);
                }
            }

            @Override
            public void onEmoticonClicked(Emoticon emoticon) {
                EmotionHelper.insertEmoticon(getContext(), input, emoticon);
            }

            @Override
            public boolean onEmoticonLongPressed(Emoticon emoticon) {
                // Returning false leaves the cell's long click unconsumed; the release that
                // follows is still reported and is ignored here.
                return false;
            }

            @Override
            public void onEmoticonMoved(Emoticon from, Emoticon to, android.graphics.drawable.Drawable drawable) {
            }

            @Override
            public void onEmoticonReleased(Emoticon emoticon) {
            }
        });
        panel.setVisibility(GONE);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emoticonKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the panel is open it closes and the keyboard comes back. When it is closed,
                // the keyboard hides first so the two don't stack, then the panel and mask show.
                if (panel.getVisibility() == VISIBLE) {
                    panel.setVisibility(GONE);
                    DensityUtil.Keyboard.showSoftInput(input, getContext());
                } else {
                    DensityUtil.Keyboard.hideSoftInput(input.getWindowToken(), getContext());
                    panel.setVisibility(VISIBLE);
                    showMask(true);
                }
            }
        });
        sendKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // canSend lets the screen refuse. The live Editable is passed, not a copy, so a
                // screen that keeps it sees later edits.
                if (listener != null && listener.canSend()) {
                    listener.onSend(input.getText());
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports every change, including setText and emoticon insertion or deletion, so
                // the screen sees each one.
                if (listener != null) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus raises the mask; losing focus leaves closing to hideInput.
                if (hasFocus) {
                    showMask(true);
                }
            }
        });
    }

    /** The view laid over the screen while the box is open; a tap on it closes the box. */
    public void setMask(View mask) {
        this.mask = mask;
        if (mask != null) {
            mask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box closes before the screen is told, so onCancel finds it already shut.
                    hideInput();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
    }

    /** The screen's root layout, which the box sits in. */
    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setReplyActionListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    public void setOnEditTextClickListener(OnClickListener l) {
        input.setOnClickListener(l);
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setHint(CharSequence hint) {
        input.setHint(hint);
    }

    /** The hint shown once the reply is as long as it may be; the box shows it as its hint. */
    public void setMaxHint(CharSequence hint) {
        setHint(hint);
    }

    /** Opens the box for typing: the emoticon panel closes and the mask comes up. */
    public void prepareInput() {
        panel.setVisibility(GONE);
        showMask(true);
    }

    public void getInputFocus() {
        input.requestFocus();
        DensityUtil.Keyboard.showSoftInput(input, getContext());
    }

    /** Closes the keyboard, the emoticon panel and the mask. */
    public void hideInput() {
        // Hides the keyboard while the input still holds its window token, then clears focus.
        // showMask(false) makes the mask invisible, not gone, so it keeps its place in the layout.
        DensityUtil.Keyboard.hideSoftInput(input.getWindowToken(), getContext());
        panel.setVisibility(GONE);
        input.clearFocus();
        showMask(false);
    }

    /** Lets go of the screen's views when the screen closes. */
    public void release() {
        // Closes the box first, while the mask is still set, so the mask is hidden before the
        // reference is dropped.
        hideInput();
        listener = null;
        mask = null;
        parentLayout = null;
    }

    private void showMask(boolean show) {
        if (mask != null) {
            mask.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
