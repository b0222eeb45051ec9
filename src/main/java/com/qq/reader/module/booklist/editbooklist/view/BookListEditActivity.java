/*
 * Runs the screen for creating a new book list or editing an existing one, as a passive view
 * driven by a presenter. onCreate reads intent extras to pick create or edit mode, then builds a
 * header with title and description editors and an add-book control, plus a list whose rows the
 * presenter counts and binds. Text edits and clicks go to the presenter, and the presenter calls
 * back through the view methods, most of which post their work with runOnUiThread. A global layout
 * listener measures the visible window to estimate the soft keyboard's height and sizes the
 * emoticon popup to match. Adding books goes out with startActivityForResult using request code 1
 * and comes back through onActivityResult.
 */
package com.qq.reader.module.booklist.editbooklist.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.config.AppConstants;
import com.qq.reader.common.emotion.Emoticon;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.emotion.EmoticonPanelListener;
import com.qq.reader.common.emotion.SystemEmoticonPanel;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.editbooklist.BookListAddBookActivity;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract.BookListEditPresenter;
import com.qq.reader.module.booklist.editbooklist.contract.BookListEditContract.BookListEditView;
import com.qq.reader.module.booklist.editbooklist.presenter.BookListEditPresenterImpl;
import com.qq.reader.module.readpage.readerui.dialog.DialogFactory;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.LoadingDialog;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;

public class BookListEditActivity extends ReaderBaseActivity implements BookListEditView {

    /**
     * Created in onCreate before setupViews. Every listener and the adapter call it, so it must
     * exist before any view callback can fire.
     */
    private BookListEditPresenter presenter;

    private ListView listView;
    private BaseAdapter adapter;

    private View loadingLayout;
    private View loadingFailedLayout;

    private ViewGroup rootLayout;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Ensures registerLayoutListener adds the listener at most once, and tells onDestroy whether
     * there is a listener to remove.
     */
    private boolean layoutListenerAdded = false;

    private EditText titleEdit;
    private EditText desEdit;
    private View addBookIcon;
    private View addBookButton;
    private TextView addBookHint;
    private PopupWindow emotionPopup;
    private View emotionPanel;
    private Button switchButton;
    private Button saveButton;

    private LoadingDialog loadingDialog;



    /**
     * Called by the layout listener once the measured keyboard height passes 100 px. The popup
     * takes the keyboard's height, so a keyboard of 800 px gives an 800 px popup, and the panel's
     * bottom padding is set to the same value.
     */
    protected void adjustForKeyboard(int keyboardHeight) {
        emotionPanel.setPadding(0, 0, 0, keyboardHeight);
        emotionPopup.setHeight(keyboardHeight);
        emotionPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Runs whenever a layout pass finds the keyboard at or below the threshold, so an open
     * emoticon popup also closes when the keyboard goes down.
     */
    protected void hideKeyboardPanel() {
        emotionPanel.setVisibility(View.GONE);
        emotionPopup.dismiss();
    }



    protected void registerLayoutListener() {
        if(!layoutListenerAdded) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // r receives the part of the window not covered by the keyboard, so the screen
                    // height minus r.bottom is the covered height.
                    Rect r = new Rect();
                    View rootView = getWindow().getDecorView();
                    rootView.getWindowVisibleDisplayFrame(r);

                    int screenHeight = rootView.getRootView().getHeight();
                    int keyboardHeight;
                    // On API 21+ devices with an on-screen navigation bar, that bar is subtracted
                    // so it is not counted as keyboard. For example, a root height of 2000, an
                    // r.bottom of 1200 and a bar of 120 give 680.
                    if (Build.VERSION.SDK_INT >= 21 && ScreenModeUtils.checkDeviceHasNavigationBar(BookListEditActivity.this)) {
                        //键盘高度 = 根布局高度 - r.bottom - 虚拟按键高度
                        keyboardHeight = screenHeight - r.bottom - AppConstants.navigationBarHeight;
                    } else {
                        keyboardHeight = screenHeight - r.bottom;
                    }
                    //高度超过100像素视为键盘已弹出
                    if (keyboardHeight > 100) {
                        adjustForKeyboard(keyboardHeight);
                    } else {
                        hideKeyboardPanel();
                    }
                }
            };
            // rootLayout is assigned only here. onDestroy relies on layoutListenerAdded so it
            // never touches a rootLayout that was not set.
            rootLayout = (ViewGroup) findViewById(R.id.book_list_edit_root);
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutListenerAdded = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_edit);
        presenter = new BookListEditPresenterImpl(this);
        // Defaults to -1 when the extra is absent. It is used only in create mode, by
        // initNewBookList.
        int maxBookNum = getIntent().getIntExtra("bookListMaxNum", -1);
        BookList bookList = getIntent().getParcelableExtra("bookList");
        long bookListId = getIntent().getLongExtra("bookListId", -1);
        // Edit mode needs either a parcelled list or a positive id. An id of 0 or -1 with no list
        // means a new list is created.
        boolean isEditMode = (bookList != null || bookListId > 0);
        boolean needJumpBookList = getIntent().getBooleanExtra("needJumpBookList", false);
        // setupViews takes a create-mode flag, hence the negation.
        setupViews(!isEditMode);
        if(isEditMode) {
            presenter.loadBookList(bookList, bookListId);
        }else {
            presenter.initNewBookList(maxBookNum, needJumpBookList);
        }
        // Must follow setContentView, because the listener setup looks up the root layout.
        registerLayoutListener();
        RDM.stat("event_D271", null, ReaderApplication.getApplicationImp());
    }

    private void setupViews(boolean isCreateMode) {
        saveButton = (Button) findViewById(R.id.profile_header_right_button);
        saveButton.setText("提交");
        saveButton.setVisibility(View.VISIBLE);
        // Starts disabled. Only the presenter turns it on, through setSubmitEnabled.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the presenter submits.
                DensityUtil.Keyboard.hideSoftInput(saveButton.getWindowToken(), BookListEditActivity.this);
                presenter.submit();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.profile_header_title);
        if(isCreateMode) {
            titleText.setText("创建书单");
        } else {
            titleText.setText("编辑书单");
        }
        ImageView backButton = (ImageView)findViewById(R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtil.Keyboard.hideSoftInput(saveButton.getWindowToken(), BookListEditActivity.this);
                // The header back button and the system back key both hand the decision to
                // presenter.onBack.
                presenter.onBack();
            }
        });


        listView = (ListView) findViewById(R.id.book_list_edit_list);
        // Inflated with the list as parent only for layout params and not attached. addHeaderView
        // below attaches it, so the header scrolls with the rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.book_list_edit_header, listView, false);
        titleEdit = (EditText) headerView.findViewById(R.id.book_list_edit_title);
        titleEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole current text on every edit. EditText.setText also triggers
                // watchers, so setTitleText echoes text back to the presenter here.
                presenter.onTitleChanged(s.toString());
            }
        });
        // clickListener is a field initialised at construction, so it is already non-null when
        // setupViews runs.
        titleEdit.setOnClickListener(clickListener);
        desEdit = (EditText) headerView.findViewById(R.id.book_list_edit_des);
        desEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onDescriptionChanged(s.toString());
            }
        });
        desEdit.setOnClickListener(clickListener);
        addBookIcon = headerView.findViewById(R.id.book_list_edit_add_book_icon);
        addBookButton = headerView.findViewById(R.id.book_list_edit_add_book);
        addBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAddBookClick();
            }
        });
        addBookHint = (TextView) headerView.findViewById(R.id.book_list_edit_add_book_hint);

        listView.addHeaderView(headerView);
        adapter = new BookListAdapter();
        listView.setAdapter(adapter);


        switchButton = (Button) findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(clickListener);
        // Only the popup's initial height. adjustForKeyboard overwrites it with the measured
        // keyboard height.
        int panelHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
        EmoticonPanelListener list = new EmoticonPanelListener(){
            @Override
            public void onDeleteClicked() {
                // Deletion is simulated by delivering a DEL key-down to whichever editor has
                // focus. Nothing happens if neither has focus.
                EditText focusedEdit = BookListEditActivity.this.getFocusedEdit();
                if (focusedEdit != null) {
                    focusedEdit.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            }

            @Override
            public void onEmoticonClicked(Emoticon emoticon) {
                EditText focusedEdit = BookListEditActivity.this.getFocusedEdit();
                // Insertion into the title requires canInputTitle, and insertion into the
                // description requires canInputDescription. Each condition passes trivially for
                // the editor it does not concern.
                if((focusedEdit != titleEdit || presenter.canInputTitle())
                    && (focusedEdit != desEdit || presenter.canInputDescription())) {
                    EmotionHelper.insertEmoticon(BookListEditActivity.this, focusedEdit, emoticon);
                }
            }

            @Override
            public boolean onEmoticonLongPressed(Emoticon emoticon) {
                return false;
            }

            @Override
            public void onEmoticonMoved(Emoticon m, Emoticon emoticon, Drawable drawable) {

            }

            @Override
            public void onEmoticonReleased(Emoticon emoticon) {

            }
        };
        // The popup's content is the emoticon panel, wired to the listener above.
        emotionPopup = new PopupWindow(new SystemEmoticonPanel(this, list), ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        emotionPanel = findViewById(R.id.ll_emotion_control_panel);

        loadingLayout = findViewById(R.id.loading_layout);
        loadingFailedLayout = findViewById(R.id.loading_failed_layout);
        loadingFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry passes a null list and the id from the launching intent, so it reloads
                // by id only.
                presenter.loadBookList(null, BookListEditActivity.this.getIntent().getLongExtra("bookListId", -1));
            }
        });

        // Focus and the keyboard are deferred by 100 ms, so the title editor is focused with the
        // keyboard up once the screen opens.
        titleEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleEdit.requestFocus();
                DensityUtil.Keyboard.showSoftInput(titleEdit, BookListEditActivity.this);
            }
        }, 100);
    }

    /**
     * The title is checked first. Returns null when neither editor has focus, which callers must
     * handle.
     */
    private EditText getFocusedEdit() {
        if(titleEdit.hasFocus()) {
            return titleEdit;
        } else if(desEdit.hasFocus()) {
            return desEdit;
        }
        return null;
    }

    /**
     * Looks up the input method service by its string name and asks it to show the keyboard for
     * the given view.
     */
    private void showKeyboard(View view) {
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(view, 0);
    }

    /**
     * Shared by both editors and the switch button, and dispatched on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping an editor returns to keyboard input: the emoticon popup closes, the
                // switch icon goes back to gray, and the tapped editor takes focus.
                case R.id.book_list_edit_title:
                case R.id.book_list_edit_des:
                    BookListEditActivity.this.showKeyboard(v);
                    emotionPopup.dismiss();
                    switchButton.setBackgroundResource(R.drawable.bookclub_emotion_gray);
                    v.requestFocus();
                    break;

                case R.id.btn_switch:
                    // Toggles between the two input modes. If the popup is showing, the keyboard
                    // is requested and the popup closes. Otherwise the popup opens at the bottom
                    // of the list's parent and the green icon marks emoticon mode.
                    if (emotionPopup.isShowing()) {
                        showKeyboard(v);
                        emotionPopup.dismiss();
                        switchButton.setBackgroundResource(R.drawable.bookclub_emotion_gray);
                    } else {
                        emotionPopup.showAtLocation((View) listView.getParent(), Gravity.BOTTOM, 0, 0);
                        switchButton.setBackgroundResource(R.drawable.bookclub_emotion_green);
                    }
                    break;
            }
        }
    };

    /**
     * Sets result code 2 with the saved list only when the list is non-null. Otherwise the result
     * is left as it was, and the caller finishes the activity separately.
     */
    private void finishWithResult(BookList bookList) {
        if (bookList != null) {
            Intent intent = new Intent();
            intent.putExtra("bookList", bookList);
            setResult(2, intent);
        }
    }

    @Override
    public void showAddBookPage(int maxSize) {
        Intent addBooksIntent = new Intent(this, BookListAddBookActivity.class);
        addBooksIntent.putExtra("addBookNumLimitKey", maxSize);
        addBooksIntent.putParcelableArrayListExtra("addedBookDataListKey",
                presenter.getAddedBooks());
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(addBooksIntent, 1);
    }

    @Override
    public void setAddBookHint(String text) {
        addBookHint.setText(text);
    }

    @Override
    public void onSaveSuccess(BookList result, boolean shouldJumpToBookList) {
        // The result is set before finish so it is delivered to the caller.
        finishWithResult(result);
        finish();
        if(shouldJumpToBookList) {
            // When the presenter asks for it, the book list page opens after this screen is
            // finished.
            JumpUtil.openBookList(this, null);
        }
    }

    @Override
    public void showExitDialog() {
        // Dialog type 100 comes from the factory. It is shown only if the factory returned one and
        // the activity is not already finishing.
        AlertDialog exitDialog = (AlertDialog) DialogFactory.create(this, 100, null);
        if (exitDialog != null && !this.isFinishing()) {
            exitDialog.setMessage("退出此次编辑，修改内容将不会保存");
            exitDialog.setPositiveButton(R.string.dialog_exit_ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Confirming leaves without saving. The negative button does nothing
                            // beyond closing the dialog.
                            finish();
                        }

                    });
            exitDialog.setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            exitDialog.show();
        }
    }

    @Override
    public void setSubmitProgress(boolean show) {
        if(show) {
            showSubmitDialog();
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        }
    }

    @Override
    public void setLoadingVisible(final boolean visible) {
        // This check and the two setters below it run the change directly on the main thread, and
        // otherwise post it with runOnUiThread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setLoadingFailedVisible(final boolean visible) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                loadingFailedLayout.setVisibility(View.VISIBLE);
            } else {
                loadingFailedLayout.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        loadingFailedLayout.setVisibility(View.VISIBLE);
                    } else {
                        loadingFailedLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void setListVisible(final boolean visible) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (visible) {
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.GONE);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void showEditLimitDialog(final int maxModifyCount) {
        // Always posted, so the presenter may call it from any thread. The count limit is only
        // inserted into the message.
        BookListEditActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.AlertDialogBuilder(BookListEditActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("修改超限")
                        .setMessage("每个书单1天只能修改" + maxModifyCount + "次\n" +
                                "本书单已经修改过，明天再来吧")
                        .setPositiveButton("我知道了", null)
                        .create().show();
            }
        });
    }

    private void showSubmitDialog() {
        // Created lazily once and reused across submits. The isShowing check keeps a repeated call
        // from showing it twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setLoadingText("正在提交...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 1 with result code 1 and non-null data. The raw list is handed
        // to the presenter unchanged.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            ArrayList arrayList = data.getParcelableArrayListExtra("addBookDataListKey");
            presenter.onBooksAdded(arrayList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row data lives in the presenter, so getItem returns null and rows are bound through
     * presenter.bindItem.
     */
    private class BookListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return presenter.getBookCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BookListEditItem holder;
            // A holder is created once per inflated row and stored in its tag. Recycled rows take
            // it back from the tag instead of building a new one.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_list_edit_item, viewGroup, false);
                holder = new BookListEditItem(view, presenter);
                view.setTag(holder);
            } else {
                holder = (BookListEditItem) view.getTag();
            }
            presenter.bindItem(i, holder);
            // The flag is true only for the last row. With a count of 5, only i == 4 passes true.
            holder.setDividerVisible(i == getCount() - 1);
            return view;
        }
    }

    @Override
    public void setTitleText(final String text) {
        // A null text becomes empty, so the length math below never sees null.
        final String text_ = text == null ? "" : text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleEdit.setText(EmotionHelper.parseEmotion(titleEdit.getContext(), text_, titleEdit.getTextSize()));
                // After emoticon parsing, the displayed text can differ in length from the raw
                // string. Taking the smaller length keeps the cursor inside the text.
                titleEdit.setSelection(Math.min(text_.length(), titleEdit.getText().length()));
            }
        });
    }

    @Override
    public void setDesText(final String text) {
        final String text_ = text == null ? "" : text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                desEdit.setText(EmotionHelper.parseEmotion(desEdit.getContext(), text_, desEdit.getTextSize()));
                // The description uses the raw length instead. An IndexOutOfBoundsException, when
                // that length exceeds the displayed text, is caught and only logged.
                try {
                    desEdit.setSelection(text_.length());
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A disabled button is also dimmed to half opacity, and an enabled one is restored to full.
     */
    @Override
    public void setSubmitEnabled(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveButton.setEnabled(visible);
                if (visible) {
                    saveButton.setAlpha(1f);
                } else {
                    saveButton.setAlpha(0.5f);
                }
            }
        });
    }

    @Override
    public void setAddBookEnabled(boolean enabled) {
        // Not posted to the UI thread, so it must be called on the main thread. Only the icon's
        // enabled state changes.
        addBookIcon.setEnabled(enabled);
    }

    @Override
    public void notifyListChanged() {
        // Posted so the presenter can change its data and then notify from any thread. The adapter
        // rereads getBookCount on refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showToast(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(BookListEditActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showToastText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReaderToast.makeText(BookListEditActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so its window does not outlive the activity. The layout listener
        // is removed only if it was registered.
        emotionPopup.dismiss();
        presenter.destroy();
        if(layoutListenerAdded) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause is forwarded to the presenter.
        presenter.pause();
    }

    @Override
    public void onBackPressed() {
        // The system back key behaves like the header back button: it hides the keyboard and
        // leaves the decision to the presenter.
        DensityUtil.Keyboard.hideSoftInput(saveButton.getWindowToken(), this);
        presenter.onBack();
    }

}
