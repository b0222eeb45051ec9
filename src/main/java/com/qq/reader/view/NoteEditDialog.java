/*
 * Builds a vertical dialog layout in code: the quoted passage (grey, at most three lines), an
 * input box, a private check box hidden until setShowPrivateOption(true), and a cancel/save row
 * split evenly. The caller fills the passage and any earlier text through the setters and
 * registers a NoteEditListener. Both buttons dismiss the dialog before calling the listener. Save
 * ignores blank input and reports the trimmed text with the private flag, which privateOnly forces
 * to true.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Writes or edits a note ("想法") on a passage: the passage above, the note's text, a "仅自己可见"
 * option and save / cancel. A note on a book without a net id (a local book) can only be private.
 * Save hands the text and the private choice to the listener.
 */
public class NoteEditDialog extends BaseDialog {

    public interface NoteEditListener {
        void onSave(String content, boolean isPrivate);

        void onCancel();
    }

    private final boolean isEdit;
    /**
     * The box is also checked and locked when this is set, and save ORs it in, so the reported
     * flag is true whenever this is true.
     */
    private final boolean privateOnly;
    private final TextView originalText;
    private final EditText editText;
    private final CheckBox privateOption;
    private NoteEditListener listener;

    /**
     * @param isEdit      the note exists already (its text is edited)
     * @param privateOnly the book has no net id, so the note stays private
     */
    public NoteEditDialog(Activity activity, boolean isEdit, boolean privateOnly) {
        this.isEdit = isEdit;
        this.privateOnly = privateOnly;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels for the current screen, e.g. 32 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        originalText = new TextView(activity);
        originalText.setTextColor(Color.GRAY);
        originalText.setMaxLines(3);
        root.addView(originalText);
        editText = new EditText(activity);
        editText.setHint(isEdit ? "修改想法" : "写下你的想法");
        editText.setMinLines(3);
        root.addView(editText);
        privateOption = new CheckBox(activity);
        privateOption.setText("仅自己可见");
        privateOption.setChecked(privateOnly);
        // When privateOnly is set, the box starts checked and cannot be toggled.
        privateOption.setEnabled(!privateOnly);
        // Hidden by default; visibility alone does not change what save reports.
        privateOption.setVisibility(View.GONE);
        root.addView(privateOption);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens before onCancel, so the listener sees a closed dialog.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        Button save = new Button(activity);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                // For blank or whitespace-only text the dialog stays open and nothing is reported.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                dismiss();
                if (listener != null) {
                    // For example, privateOnly false with the box unchecked reports false;
                    // privateOnly true reports true whatever the box shows.
                    listener.onSave(content, NoteEditDialog.this.privateOnly || privateOption.isChecked());
                }
            }
        });
        // Zero width with weight 1 on each button makes the two share the row equally.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        initDialog(activity, root, 0, STYLE_BOTTOM, true);
    }

    public void setListener(NoteEditListener listener) {
        this.listener = listener;
    }

    public void setOriginalText(CharSequence text) {
        originalText.setText(text);
    }

    public void setEditText(CharSequence text) {
        editText.setText(text);
        // Puts the cursor after the inserted text; with null the selection is left alone.
        if (text != null) {
            editText.setSelection(editText.length());
        }
    }

    public void setShowPrivateOption(boolean show) {
        privateOption.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
