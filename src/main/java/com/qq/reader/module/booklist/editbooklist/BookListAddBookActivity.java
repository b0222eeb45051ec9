/*
 * Lets the user pick books from their shelf (marks from MarkDao) to add to a book list, within a
 * remaining-count limit passed in the intent, or go to a search screen for more. The intent also
 * supplies the books already in the list; those rows are shown as already added and cannot be
 * picked. Tapping a row toggles its id in selectedBookIds and rebinds the whole list, which checks
 * every row against the limit again. The confirm button returns only the shelf picks. A result
 * from the search screen is merged after the shelf picks. Both go back to the caller through
 * commitResult.
 */
package com.qq.reader.module.booklist.editbooklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.db.handle.MarkDao;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchActivity;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 原始书库导入Activity
 *
 * @see 搜索界面的Activity {@link com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchActivity}
 */
public class BookListAddBookActivity extends ReaderBaseActivity {

    private ListView listView;
    private Button confirmButton;
    private BookAdapter adapter;
    private View headerView;
    private View inShelfView;
    private View searchBar;

    /**
     * 通过Intent传入的属性
     */
    private int addLimit;
    private ArrayList<BookListBook> addedBooks;

    //数据
    private List<Mark> marks = new ArrayList<>();
    private Set<Long> selectedBookIds = new LinkedHashSet<>();//用LinkedHashSet保留添加顺序
    private Set<Long> existingBookIds = new HashSet<>();//已经存在的bookId列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_add_book);
        // initViews must run before loadMarks, because loadMarks hides the in-shelf header view
        // that initViews inflates.
        initViews();
        loadMarks();
        RDM.stat("event_D272", null, ReaderApplication.getApplicationImp());
    }

    private void initViews() {
        listView = findViewById(R.id.book_list_add_book_list);
        headerView = LayoutInflater.from(this).inflate(R.layout.book_list_add_book_header, listView, false);
        inShelfView = headerView.findViewById(R.id.book_list_add_book_in_book_shelf);
        searchBar = headerView.findViewById(R.id.book_list_add_book_search_bar);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addLimit counts the books still allowed, so for example addLimit 5 with 2 shelf
                // picks leaves 3 for search; at 0 only the toast is shown.
                if ((addLimit - selectedBookIds.size()) > 0) {
                    RDM.stat("event_D273", null, ReaderApplication.getApplicationImp());
                    openSearch();
                } else {
                    // The total shown is the books already in the list plus the books still
                    // allowed. For example, 3 added and addLimit 7 give "最多可添加10本书".
                    int limitNum = addedBooks.size() + addLimit;
                    ReaderToast.makeText(BookListAddBookActivity.this, "最多可添加" + limitNum + "本书", Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.addHeaderView(headerView);
        adapter = new BookAdapter();
        listView.setAdapter(adapter);

        confirmButton = findViewById(R.id.profile_header_right_button);
        confirmButton.setText("完成");
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming returns only the shelf picks; search picks arrive through
                // onActivityResult instead.
                commitResult((List<BookListBook>) null);
                finish();
            }
        });

        TextView titleView = findViewById(R.id.profile_header_title);
        titleView.setText("添加书籍");

        ImageView backButton = findViewById(R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void openSearch() {
        Intent intent = new Intent(this, BookListBookSearchActivity.class);
        ArrayList<BookListBook> hasAddedBooks = new ArrayList<>();
        hasAddedBooks.addAll(addedBooks);
        // Each shelf pick is passed as a BookListBook holding only its id, so the search screen
        // can treat it as already added.
        for (Long bookId : selectedBookIds) {
            BookListBook book = new BookListBook();
            book.setBookId(bookId);
            hasAddedBooks.add(book);
        }
        intent.putParcelableArrayListExtra("addedBookDataListKey", hasAddedBooks);
        // The search screen gets only the slots left after the shelf picks. For example, addLimit
        // 5 with 2 picks passes 3.
        intent.putExtra("addBookNumLimitKey", addLimit - selectedBookIds.size());
        startActivityForResult(intent, 1);
    }

    /**
     * 完成之后，通过setResult返回最后选择结果
     */
    private void commitResult(List<BookListBook> resultList) {
        Intent intent = new Intent();
        ArrayList<BookListBook> bookListBooks = new ArrayList<>();
        //将选择的书籍添加到结果集中
        for (Long bookId : selectedBookIds) {
            Mark mark = findMarkByBookId(bookId);
            if (null != mark) {
                bookListBooks.add(toBookListBook(mark));
            }
        }
        if (resultList != null) {
            // Search results are placed after the shelf picks.
            bookListBooks.addAll(resultList);
        }
        intent.putParcelableArrayListExtra("addBookDataListKey", bookListBooks);
        // Result code 1 is the same value that onActivityResult requires from the search screen.
        setResult(1, intent);
    }


    /**
     * A linear scan that returns the first mark with this id, or null. commitResult calls it once
     * for each picked id.
     */
    private Mark findMarkByBookId(long bookId) {
        Mark m = null;
        for (Mark mark : marks
                ) {
            if (mark.getBookId() == bookId) {
                m = mark;
                break;
            }
        }
        return m;
    }

    private BookListBook toBookListBook(Mark mark) {
        BookListBook book = new BookListBook();
        book.setBookId(mark.getBookId());
        book.setCoverUrl(mark.getImageURI());
        book.setTitle(mark.getBookShortName());
        book.setAuthor(mark.getAuthor());
        // Mark types 8 and 9 map to book list types 2 and 3, and every other type maps to 1. The
        // key is then built from the mapped type, not from the mark type.
        switch (mark.getType()) {
            case 8:
                book.setType(2);
                break;
            case 9:
                book.setType(3);
                break;
            default:
                book.setType(1);
                break;
        }
        book.setKey(BookListBook.buildKey(book.getType(), book.getBookId()));
        return book;
    }


    private void loadMarks() {
        marks.addAll(MarkDao.getInstance().getAllMarks());
        //过滤掉没有bookId的本地书籍
        Iterator<Mark> iterator = marks.iterator();
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove inside a for-each loop would throw.
        while (iterator.hasNext()) {
            if (iterator.next().getBookId() <= 0) {
                iterator.remove();
            }
        }
        // The in-shelf header is hidden when no mark is left after the filter.
        if (marks.size() == 0) {
            inShelfView.setVisibility(View.GONE);
        }

        //添加数量限制
        addLimit = getIntent().getIntExtra("addBookNumLimitKey", -1);
        // The intent must carry this list, because the loop below iterates it directly. Its ids
        // fill existingBookIds, so those rows show as already added.
        addedBooks = getIntent().getParcelableArrayListExtra("addedBookDataListKey");
        for (BookListBook book : addedBooks) {
            existingBookIds.add(book.getBookId());
        }
        // A missing limit (default -1), or no slots left, closes the screen at once without
        // setting a result.
        if (addLimit <= 0) {
            finish();
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with result code 1 and non-null data is handled. Any other search outcome
        // leaves this screen open with its picks intact.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            commitResult(data.<BookListBook>getParcelableArrayListExtra("addBookDataListKey"));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //==============adapter

    private class BookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return marks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every branch below sets the add icon, and the click listener
            // (null for existing books), to clear whatever an earlier row left.
            BookViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_add_book_item, parent, false);
                holder = new BookViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            final Mark mark = marks.get(position);
            ImageLoader.getInstance(parent.getContext()).displayImage(mark.getImageURI(), holder.coverView, ImageOptions.getInstance().getDefaultOptions());
            holder.titleView.setText(mark.getBookShortName());
            holder.desView.setText(mark.getAuthor());
            // Type 8 rows show listen_book_icon and type 9 rows show comic_book_icon; every other
            // type hides the type icon.
            switch (mark.getType()) {
                case 8:
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.listen_book_icon);
                    break;
                case 9:
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setImageResource(R.drawable.comic_book_icon);
                    break;
                default:
                    holder.typeIcon.setVisibility(View.GONE);
                    break;
            }

            // The branches are checked in order, so a selected row can still be tapped to deselect
            // it after the limit is reached. After any tap, notifyDataSetChanged rebinds every
            // row. For example, with addLimit 2, the second pick moves all remaining unpicked rows
            // to the disabled branch, and a deselect moves them back.
            if (selectedBookIds.contains(mark.getBookId())) {//已经选中
                setSelectedIcon(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedBookIds.remove(mark.getBookId());
                        notifyDataSetChanged();
                        RDM.stat("event_D274", null, ReaderApplication.getApplicationImp());
                    }
                });
            } else if (existingBookIds.contains(mark.getBookId())) {//已经添加过了
                holder.addButton.setImageResource(R.drawable.book_list_add_book_already_has);
                convertView.setOnClickListener(null);
            } else if (selectedBookIds.size() < addLimit) {//未被选中且未超过限制
                setUnselectedIcon(holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedBookIds.add(mark.getBookId());
                        notifyDataSetChanged();
                        RDM.stat("event_D274", null, ReaderApplication.getApplicationImp());
                    }
                });
            } else {//超过了限制
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int limitNum = addedBooks.size() + addLimit;
                        ReaderToast.makeText(v.getContext(), "最多可添加" + limitNum + "本书", Toast.LENGTH_SHORT).show();
                    }
                });
                holder.addButton.setImageResource(R.drawable.book_list_add_book_disable);
            }
            return convertView;
        }

        private void setSelectedIcon(BookViewHolder holder) {
            holder.addButton.setImageResource(R.drawable.book_list_add_book_selected);
        }

        private void setUnselectedIcon(BookViewHolder holder) {
            holder.addButton.setImageResource(R.drawable.book_list_add_book_no_select);
        }

    }

    /**
     * Holds a row's child views. It is stored in the row's tag so that reused rows skip
     * findViewById.
     */
    private class BookViewHolder {
        ImageView coverView;
        ImageView addButton;
        ImageView typeIcon;
        TextView titleView;
        TextView desView;

        BookViewHolder(View view) {
            coverView = view.findViewById(R.id.book_list_add_book_cover);
            addButton = view.findViewById(R.id.book_list_add_book_add_btn);
            typeIcon = view.findViewById(R.id.book_list_add_book_type);
            titleView = view.findViewById(R.id.book_list_add_book_title);
            desView = view.findViewById(R.id.book_list_add_book_des);
        }
    }

}
