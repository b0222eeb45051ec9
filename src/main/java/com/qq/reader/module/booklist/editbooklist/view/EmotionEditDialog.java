/*
 * Provides a modal text editor with an emoticon panel, used to edit a book's recommendation
 * reason. The caller builds it, then sets the title, starting text, an optional InputLimitListener
 * and both buttons before calling show. A text watcher enables the positive button only for
 * non-empty input and trims any overflow the limiter reports. The switch button toggles a
 * PopupWindow of emoticons at the bottom of the dialog, swapping it with the soft keyboard. While
 * the panel is open, the control row is padded by the keyboard height so it stays above the panel.
 * Dismissal closes the popup as well.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.view.BaseDialog;
import com.ixlefen.fangtang.R;

public class EmotionEditDialog extends BaseDialog implements DialogInterface {

    private TextView positiveButton;

    private TextView negativeButton;

    private TextView titleView;

    private FrameLayout contentView;

    private EditText inputEdit;

    private PopupWindow emotionPopup;

    private View emotionControlPanel;

    /**
     * Stores the last non-null text given to setInputText.
     */
    private String originalText;

    private Button emotionSwitch;

    /**
     * Optional limiter. When it is null, input length is not limited and emoticons are always
     * inserted.
     */
    private InputLimitListener inputLimiter;

    public EmotionEditDialog(Activity activity) {
        // The layout is inflated only when the inherited dialog does not exist yet. Every
        // findViewById below depends on that layout being in place.
        if (dialog == null) {
            initDialog(activity, null, R.layout.edit_text_with_emotion_dialog, 1, true);
        }

        positiveButton = (TextView) findViewById(R.id.edit_text_emotion_positive);
        negativeButton = (TextView) findViewById(R.id.edit_text_emotion_negative);
        titleView = (TextView) findViewById(R.id.edit_text_emotion_title);
        contentView = (FrameLayout) findViewById(R.id.edit_text_emotion_content);

        inputEdit = (EditText) findViewById(R.id.edit_text_emotion_edit_text);
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field while the emoticon panel is open closes the panel, so the
                // panel and typing do not overlap.
                if (emotionPopup.isShowing()) {
                    hideEmotionPanel();
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the positive button disabled whenever the field is empty, including right
                // after construction with no starting text.
                if (TextUtils.isEmpty(s.toString())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }

                if (inputLimiter != null) {
                    // 超出字数上限时截掉多余部分
                    int overflowCount = inputLimiter.getOverflowCount(s.toString());
                    if (overflowCount > 0) {
                        String content = s.toString();
                        // For example, a 505-character content with an overflow of 5 is reset to
                        // its first 500 characters, re-parsed for emoticons. This setText fires
                        // the watcher again on the shortened text.
                        inputEdit.setText(EmotionHelper.parseEmotion(getContext(), content.substring(0, content.length() - overflowCount), inputEdit.getTextSize()));
                        // Moves the cursor to the end of the trimmed text, because setText would
                        // otherwise leave it at the start.
                        if (inputEdit.getText().length() > 0)
                            inputEdit.setSelection(inputEdit.getText().length());
                    }
                }
            }
        });

        emotionSwitch = (Button) findViewById(R.id.btn_switch);
        emotionSwitch.setOnClickListener(emotionSwitchListener);

        // The popup height comes from the same keyboard_height dimension used below to pad the
        // control row, so the two stay aligned.
        int panelHeight = (int) getContext().getResources().getDimension(R.dimen.keyboard_height);
        emotionPopup = new PopupWindow(new SystemEmoticonPanel(getContext(), new EmoticonPanelListener() {
            @Override
            public void onDeleteClicked() {
                // Deleting is done by sending a synthetic DEL key-down, so it acts like backspace
                // at the cursor.
                KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, key);
            }

            @Override
            public void onEmoticonClicked(Emoticon emoticon) {
                // The limit is checked on the text before insertion, so an emoticon is refused
                // once the text is already at the limit.
                if (inputLimiter == null || inputLimiter.isWithinLimit(getInputText())) {
                    EmotionHelper.insertEmoticon(getContext(), inputEdit, emoticon);
                }
            }

            @Override
            public boolean onEmoticonLongPressed(Emoticon emoticon) {
                // Returning false leaves long presses unhandled.
                return false;
            }

            @Override
            public void onEmoticonMoved(Emoticon emoticon, Emoticon emoticon1, Drawable drawable) {

            }

            @Override
            public void onEmoticonReleased(Emoticon emoticon) {

            }

        }), ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        emotionControlPanel = findViewById(R.id.ll_emotion_control_panel);
    }

    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void setPositiveButton(int stringId, final DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(stringId), listener);
    }

    /**
     * Makes the button visible and passes this dialog with BUTTON_POSITIVE to the listener. The
     * dialog does not dismiss itself, so the listener must call dismiss. A null listener makes
     * clicks do nothing.
     */
    public void setPositiveButton(String str, final DialogInterface.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(str);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(EmotionEditDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setNegativeButton(int stringId, final DialogInterface.OnClickListener listener) {
        setNegativeButton(getContext().getString(stringId), listener);
    }

    /**
     * Works like setPositiveButton but reports BUTTON_NEGATIVE, and it also leaves dismissal to
     * the listener.
     */
    public void setNegativeButton(String str, final DialogInterface.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(str);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(EmotionEditDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * Exposes the underlying dialog's window. Callers use it to set the soft input mode, and the
     * switch listener uses its decor view to anchor the popup.
     */
    public Window getDialogWindow() {
        return dialog.getWindow();
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * A null value leaves the field and originalText unchanged. Otherwise the text is parsed for
     * emoticons and the cursor is placed at its end.
     */
    public void setInputText(String text) {
        if (text != null) {
            inputEdit.setText(EmotionHelper.parseEmotion(getContext(), text, inputEdit.getTextSize()));
            inputEdit.setSelection(inputEdit.getText().length());
            originalText = text;
        }
    }

    /**
     * Returns the field's current contents as a plain String.
     */
    public String getInputText() {
        return inputEdit.getText().toString();
    }

    /**
     * 隐藏表情面板
     */
    private void hideEmotionPanel() {
        // Closing the panel also restores the gray switch icon and removes the bottom padding
        // added when it opened.
        emotionPopup.dismiss();
        emotionSwitch.setBackgroundResource(R.drawable.bookclub_emotion_gray);
        emotionControlPanel.setPadding(0, 0, 0, 0);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onDismiss() {
        // The popup is closed here so that it is not left showing once the dialog has gone.
        if (emotionPopup != null && emotionPopup.isShowing()) {
            hideEmotionPanel();
        }
        super.onDismiss();
    }

    private View.OnClickListener emotionSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_switch:
                    // Toggles between the panel and the keyboard, so only one of them is shown at
                    // a time.
                    if (emotionPopup.isShowing()) {
                        hideEmotionPanel();
                        DensityUtil.Keyboard.showSoftInput(inputEdit, getContext());
                    } else {
                        // The popup is shown at the bottom of the dialog window. The control row
                        // is then padded by keyboard_height so the panel sits below it instead of
                        // covering it.
                        emotionPopup.showAtLocation(getDialogWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        emotionSwitch.setBackgroundResource(R.drawable.bookclub_emotion_green);
                        DensityUtil.Keyboard.hideSoftInput(inputEdit.getWindowToken(), getContext());
                        emotionControlPanel
                                .setPadding(
                                        0,
                                        0,
                                        0,
                                        (int) getContext()
                                                .getResources()
                                                .getDimension(
                                                        R.dimen.keyboard_height));
                    }
                    break;
            }
        }
    };

    public void setInputLimiter(InputLimitListener inputLimiter) {
        this.inputLimiter = inputLimiter;
    }

    /**
     * Supplied by the caller. isWithinLimit gates emoticon insertion, and getOverflowCount returns
     * how many trailing characters the watcher should cut, with zero or less meaning none.
     */
    public interface InputLimitListener {
        boolean isWithinLimit(String text);

        int getOverflowCount(String text);
    }
}
