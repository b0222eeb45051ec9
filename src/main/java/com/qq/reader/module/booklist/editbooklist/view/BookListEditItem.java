/*
 * Binds one book in the book-list editor to its row views and routes the row's actions back to the
 * presenter passed in at construction. bind fills the cover, title, description, type badge and
 * recommendation reason, and keeps the book so that later clicks know which book they act on. The
 * reason row opens an EmotionEditDialog, and the remove button opens a confirmation dialog. Both
 * dialogs report back through the presenter's updateRecommendReason and removeBook. After a
 * successful save, setRecommendReason refreshes the reason text in place.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract;
import com.qq.reader.module.readpage.readerui.dialog.DialogFactory;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

public class BookListEditItem implements BookListEditContract.ItemView {

    private View rootView;

    private TextView recommendReasonView;

    private TextView titleView;

    private TextView descView;

    private ImageView removeButton;

    private ImageView typeIcon;

    private ImageView coverView;

    private View reasonContainer;

    private View dividerView;

    /**
     * Book last passed to bind. deleteBook and editRecommendReason read its id, title and reason,
     * so both rely on bind having run first.
     */
    private BookListBook book;

    /**
     * Presenter that receives delete and reason-update requests. Its boolean result decides
     * whether an edit is accepted.
     */
    private BookListEditContract.BookListEditPresenter listener;

    public BookListEditItem(View rootView, BookListEditContract.BookListEditPresenter listener) {
        this.rootView = rootView;
        this.listener = listener;
        this.recommendReasonView = (TextView) rootView.findViewById(R.id.book_list_edit_recommend_reason);
        this.titleView = (TextView) rootView.findViewById(R.id.book_list_edit_book_title);
        this.descView = (TextView) rootView.findViewById(R.id.book_list_edit_book_des);
        this.removeButton = (ImageView) rootView.findViewById(R.id.book_list_edit_book_remove_btn);
        this.typeIcon = (ImageView) rootView.findViewById(R.id.book_list_edit_book_type);
        this.coverView = (ImageView) rootView.findViewById(R.id.book_list_edit_book_cover);
        this.reasonContainer = rootView.findViewById(R.id.book_list_edit_recommend_reason_container);
        this.dividerView = rootView.findViewById(R.id.book_list_edit_book_item_divider);

        // Each listener runs its action first and then records a stat event, so the event is
        // logged even when the action returns early.
        this.reasonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editRecommendReason();
                RDM.stat("event_D277", null, ReaderApplication.getApplicationImp());
            }
        });

        this.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBook();
                RDM.stat("event_D278", null, ReaderApplication.getApplicationImp());
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes up no layout space.
     */
    public void setDividerVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(BookListBook book) {
        // 设置book相关字段
        ImageLoader.getInstance(rootView.getContext()).displayImage(book.getCoverUrl(), coverView, ImageOptions.getInstance().getDefaultOptions());
        titleView.setText(book.getTitle());
        descView.setText(book.getDescription());
        // A stored reason is run through EmotionHelper.parseEmotion at the view's text size so
        // that emoticon codes render inline. An empty reason shows the required-reason prompt
        // instead.
        if (!TextUtils.isEmpty(book.getRecommendReason())) {
            recommendReasonView.setText(EmotionHelper.parseEmotion(rootView.getContext(), book.getRecommendReason(), recommendReasonView.getTextSize()));
        } else {
            recommendReasonView.setText("推荐理由（必填，20-500字）");
        }
        // Kept only after the views are filled. The click handlers below and the dialogs read this
        // field rather than the bind argument.
        this.book = book;
        // Type 2 shows the listen badge and type 3 the comic badge. Any other value, for example
        // 1, hides the badge with GONE.
        switch (book.getType()) {
            case 2:
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.listen_book_icon);
                break;
            case 3:
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setImageResource(R.drawable.comic_book_icon);
                break;
            default:
                typeIcon.setVisibility(View.GONE);
                break;
        }

        // 设置item单击事件
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity inside the try. Both a non-Activity context and
                // a failure in excuteURL are caught and only printed, so a tap never throws out of
                // onClick.
                try {
                    URLCenter.excuteURL((Activity) rootView.getContext(), book.getQurl(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called after a successful save. Unlike bind, an empty reason here also passes the prompt
     * text through parseEmotion.
     */
    public void setRecommendReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            recommendReasonView.setText(EmotionHelper.parseEmotion(rootView.getContext(), reason, recommendReasonView.getTextSize()));
        } else {
            recommendReasonView.setText(EmotionHelper.parseEmotion(rootView.getContext(), "推荐理由（必填，20-500字）", recommendReasonView.getTextSize()));
        }
    }

    /**
     * 从书单中删除本书
     */
    private void deleteBook() {
        // The dialog is skipped only when the context is an Activity that is already finishing.
        // Any other context, including a non-Activity one, still gets the dialog.
        if (!(rootView.getContext() instanceof Activity) || !((Activity) rootView.getContext()).isFinishing()) {
            AlertDialog mAlertDialog = (AlertDialog) DialogFactory.create(rootView.getContext(), 100, null);
            mAlertDialog.setMessage("从书单删除本书？");
            mAlertDialog.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The presenter is handed only the book id, and removing the row is left to
                    // it.
                    listener.removeBook(book.getBookId());
                }
            });
            // The cancel listener is empty. It exists so the negative button gets its label and
            // click handling from the dialog.
            mAlertDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            mAlertDialog.show();
        }
    }

    /**
     * 编辑本书的推荐理由
     */
    private void editRecommendReason() {
        // Nothing opens when there is no context or the Activity is finishing, because a dialog
        // cannot be shown on a closing window.
        if (rootView.getContext() == null || ((Activity) rootView.getContext()).isFinishing()) {
            return;
        }

        final EmotionEditDialog editDialog = new EmotionEditDialog((Activity) rootView.getContext());

        editDialog.setTitleText(book.getTitle());
        // Prefills the current reason. EmotionEditDialog ignores a null value, leaving the field
        // empty.
        editDialog.setInputText(book.getRecommendReason());

        editDialog.setInputLimiter(new EmotionEditDialog.InputLimitListener() {
            @Override
            public boolean isWithinLimit(String text) {
                // Used by the dialog to gate emoticon insertion. An empty text always counts as
                // within the limit. Otherwise, a length of 499 by EmotionHelper.getTextLength
                // passes, while 500 fails and shows a toast.
                boolean withinLimit = false;
                if (!TextUtils.isEmpty(text)) {
                    withinLimit = EmotionHelper.getTextLength(text) < 500;
                    if (!withinLimit) {
                        ReaderToast.makeText(rootView.getContext(), "推荐语最多500字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    withinLimit = true;
                }
                return withinLimit;
            }

            @Override
            public int getOverflowCount(String text) {
                // Used by the dialog's text watcher to trim input. For example, a text measuring
                // 503 returns 3, and the dialog cuts the last 3 characters. A length of 500 or
                // below returns zero or a negative number, so nothing is cut.
                int overflowCount = 0;
                if (!TextUtils.isEmpty(text)) {
                    overflowCount = EmotionHelper.getTextLength(text) - 500;
                    if (overflowCount > 0) {
                        ReaderToast.makeText(rootView.getContext(), "推荐语最多500字", Toast.LENGTH_SHORT).show();
                    }
                }
                return overflowCount;
            }
        });

        editDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editDialog.getInputText();
                // The dialog closes only when the presenter accepts the new reason. On a false
                // result it stays open with the text intact, so the user can correct it.
                if (listener.updateRecommendReason(book.getBookId(), text)) {
                    // The keyboard is hidden before dismissing, while the dialog's view still has
                    // a window token to hide it against.
                    DensityUtil.Keyboard.hideSoftInput(editDialog.getContentView().getWindowToken(), rootView.getContext());
                    editDialog.dismiss();
                    setRecommendReason(text);
                }
            }
        });

        editDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DensityUtil.Keyboard.hideSoftInput(editDialog.getContentView().getWindowToken(), rootView.getContext());
                editDialog.dismiss();
            }
        });

        // Opens with the keyboard showing and resizes the dialog window so that the input and
        // buttons stay above it.
        editDialog.getDialogWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editDialog.show();
    }
}
