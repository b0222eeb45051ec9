/*
 * Renders one row of the book-list screen in one of two modes chosen by setIsTop: a header showing
 * the signed-in user's avatar, VIP level and create permission, or a single book list with its
 * review state, title, intro and up to three covers. Nothing is parsed from JSON here; the owner
 * injects the data through setBookList, setMyBookListModel and setIsTop before attachView runs.
 * attachView looks up the views, calls refreshBookList for the state tag, and wires click and
 * long-click handlers. Long press asks the event listener to delete the list, and a tap opens the
 * detail, edit or draft screen according to the list's status.
 */
package com.qq.reader.module.booklist.mybooklist.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptions;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeFormatUtils;
import com.qq.reader.common.utils.ViewUtils;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.mybooklist.model.MyBookListModel;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.view.ReaderToast;
import com.ixlefen.fangtang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyBookListCard extends BaseCard {

    public MyBookListCard(String cardRootId) {
        super(null, cardRootId);

    }

    // mImageViewList 用于存放最下方的三个 书籍封面ImageView
    private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();

    // 标识当前卡片的位置 是否为置顶
    private boolean mIsTop = false;

    // 书单对象
    private BookList mBookSheet;

    private TextView publishTimeTv;
    private MyBookListModel mBookListModel;
    private TextView stateTv;

    /**
     * 分为普通卡片和置顶卡片
     * 普通卡片显示书单相应的状态信息 以及书单内容
     * 而置顶卡片显示用户信息以及书单的相关信息
     */
    @Override
    public void attachView() {

        // rootView是卡片的根布局
        View rootView = getRootView();

        // With no root view nothing is bound, and no listeners are attached.
        if (rootView != null) {

            // 置顶卡片
            View myBookListTopCardRl = ViewUtils.findView(rootView, R.id.my_book_list_top_card_rl);

            // 普通卡片
            View myBookListCardRl = ViewUtils.findView(rootView, R.id.my_book_list_card_rl);

            // A header card with no model, or a list card with no book list, leaves both
            // containers' visibility as the layout set them.
            if (mIsTop == true) {
                if (mBookListModel != null) {
                    myBookListTopCardRl.setVisibility(View.VISIBLE);
                    myBookListCardRl.setVisibility(View.GONE);
                    ImageView icon = (ImageView) ViewUtils.findView(rootView, R.id.book_list_top_icon);
                    TextView vipLevel = (TextView) ViewUtils.findView(rootView, R.id.book_list_top_vip);
                    TextView createNum = (TextView) ViewUtils.findView(rootView, R.id.booklist_top_create_num);
                    TextView adTxt = (TextView) ViewUtils.findView(rootView, R.id.booklist_top_ad_txt);
                    ImageView honorSignIv = (ImageView) ViewUtils.findView(rootView, R.id.iv_honor_sign);
                    // 勋章标识为1时显示勋章
                    honorSignIv.setVisibility(mBookListModel.getHaveHonor() == 1 ? View.VISIBLE : View.GONE);
                    if (icon != null) {
                        LoginUser loginUser = LoginManager.getLoginUser();
                        if (loginUser != null) {
                            String iconUrl = loginUser.getAvatarUrl();
                            if (!TextUtils.isEmpty(iconUrl)) {
                                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(iconUrl, icon, ImageOptions.getInstance().getAvatarOptions());
                            }
                            // Level is appended to a fixed prefix, e.g. level 3 shows "VIP3";
                            // avatar and level are skipped when nobody is signed in.
                            vipLevel.setText("VIP" + loginUser.getVipLevel());
                        }

                        int haveCreateLimitCard = mBookListModel.getCreateLimitFlag();
                        int totalCreate = mBookListModel.getTotalCreateNum();
                        int noCreateLimit = mBookListModel.getCreateAuthority();
                        // The checks run in order: the limit flag wins, so a value of 1 shows "no
                        // create permission" with a fixed "contact support" line whatever the
                        // other two fields hold.
                        if (haveCreateLimitCard == 1) {
                            createNum.setVisibility(View.VISIBLE);    // 设置创建数量可见
                            adTxt.setVisibility(View.VISIBLE);
                            createNum.setText("暂无创建权限");
                            adTxt.setText("如有疑问请联系客服");
                        } else {
                            // Authority 0 also shows "no create permission", but takes its second
                            // line from the server's description.
                            if (noCreateLimit == 0) {
                                createNum.setVisibility(View.VISIBLE);    // 设置创建数量可见
                                adTxt.setVisibility(View.VISIBLE);
                                createNum.setText("暂无创建权限");
                                adTxt.setText(mBookListModel.getNoAuthorityDesc());
                            } else {
                                createNum.setVisibility(View.VISIBLE);
                                // With permission, the total is shown, e.g. totalCreate 5 gives
                                // "总共可创建5个书单", and the second line is hidden when the ad text is
                                // empty.
                                createNum.setText("总共可创建" + totalCreate + "个书单");
                                String adTxtStr = mBookListModel.getAdText();
                                if (TextUtils.isEmpty(adTxtStr)) {
                                    adTxt.setVisibility(View.GONE);
                                } else {
                                    adTxt.setVisibility(View.VISIBLE);
                                    adTxt.setText(adTxtStr);
                                }
                            }
                        }
                        // a new list starts in the editor with no list id, unless the card says
                        // the user may not create one
                        View create = ViewUtils.findView(rootView, R.id.booklist_top_create);
                        // The button shows only if all three checks pass, so a total of 0 or less
                        // also hides it even though the count line still reads 0.
                        create.setVisibility(haveCreateLimitCard == 1 || noCreateLimit == 0 || totalCreate <= 0
                                ? View.GONE : View.VISIBLE);
                        create.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUtil.openBookListEdit(getEvnetListener().getFromActivity(), null, -1, null);
                            }
                        });

                    }
                }
            } else {

                // 普通卡片
                if (mBookSheet != null) {
                    myBookListTopCardRl.setVisibility(View.GONE);
                    myBookListCardRl.setVisibility(View.VISIBLE);
                    // 状态
                    stateTv = (TextView) ViewUtils.findView(rootView, R.id.book_list_state);
                    // 标题
                    final TextView titleTv = (TextView) ViewUtils.findView(rootView, R.id.book_list_title);
                    // 描述
                    final TextView descTv = (TextView) ViewUtils.findView(rootView, R.id.book_list_desc);
                    // 发布时间
                    publishTimeTv = (TextView) ViewUtils.findView(rootView, R.id.book_list_publish_time);
                    if (titleTv != null) {
                        // Must run after stateTv and publishTimeTv are looked up above, because
                        // refreshBookList returns early while stateTv is null and writes into
                        // publishTimeTv.
                        refreshBookList(mBookSheet);
                        if (!TextUtils.isEmpty(mBookSheet.getName())) {
                            titleTv.setVisibility(View.VISIBLE);
                            titleTv.setText(
                                    EmotionHelper.parseEmotion(titleTv.getContext(), mBookSheet.getName(), titleTv.getTextSize()));
                        } else {
                            titleTv.setVisibility(View.GONE);
                        }
                        // Line count is only known after layout, so the intro's height is set from
                        // the title's once the title has been measured.
                        titleTv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                                       int oldTop, int oldRight, int oldBottom) {

                                // 获取标题的行数
                                titleTv.removeOnLayoutChangeListener(this);
                                int titleLineCount = titleTv.getLineCount();
                                // A 1-line title leaves room for 2 intro lines and a 2-line title
                                // for 1; any other count keeps the intro's existing maxLines.
                                if (titleLineCount == 1) {
                                    descTv.setMaxLines(2);
                                } else if (titleLineCount == 2) {
                                    descTv.setMaxLines(1);
                                }
                                descTv.setEllipsize(TextUtils.TruncateAt.END);
                            }
                        });

                        if (!TextUtils.isEmpty(mBookSheet.getIntro())) {
                            descTv.setVisibility(View.VISIBLE);
                            descTv.setText(EmotionHelper.parseEmotion(descTv.getContext(), mBookSheet.getIntro(), descTv.getTextSize()));
                        } else {
                            descTv.setVisibility(View.GONE);
                        }

                        ImageView imageView1 = (ImageView) ViewUtils.findView(rootView, R.id.booklist_cover_1);
                        ImageView imageView2 = (ImageView) ViewUtils.findView(rootView, R.id.booklist_cover_2);
                        ImageView imageView3 = (ImageView) ViewUtils.findView(rootView, R.id.booklist_cover_3);
                        // 将ImageView添加进List中
                        mImageViewList.clear();
                        mImageViewList.add(imageView1);
                        mImageViewList.add(imageView2);
                        mImageViewList.add(imageView3);
                        // 为每一个卡片的三个图书封面赋值
                        ArrayList<BookListBook> bookList = mBookSheet.getBooks();
                        if (bookList != null && bookList.size() > 0) {
                            BookListBook bookListBook = null;
                            // At most three covers are drawn: 5 books fill all three slots, while
                            // 2 books fill slots 0 and 1 and leave slot 2 untouched by this loop.
                            int listSize = bookList.size() > 3 ? 3 : bookList.size();
                            for (int i = 0; i < listSize; i++) {
                                bookListBook = bookList.get(i);
                                if (bookListBook != null) {
                                    // 根据bookType的类型获取不同的规格的封面
                                    int bookType = bookListBook.getBookType();
                                    // Type 1 uses the book cover URL, type 3 a comic cover sized
                                    // 59x79 dp, type 2 an audio cover; any other type or a null
                                    // entry leaves its slot as it was.
                                    if (bookType == 1) {
                                        // 生成对应规格的封面
                                        String bookCoverUrl = DensityUtil.getBookCoverUrl(bookListBook.getBookId());
                                        setCoverImage(mImageViewList.get(i), bookCoverUrl);
                                    } else if (bookType == 3) {
                                        // 59dp*79dp
                                        // 生成对应规格的封面
                                        String coverUrl = DensityUtil.getComicCoverUrl(bookListBook.getBookId(), DensityUtil.dip2px(59.0F), DensityUtil.dip2px(79.0F));
                                        setCoverImage(mImageViewList.get(i), coverUrl);
                                    } else if (bookType == 2) {
                                        // 生成对应规格的封面
                                        String coverUrl = DensityUtil.getAudioCoverUrl(bookListBook.getBookId(), false, 150);
                                        setCoverImage(mImageViewList.get(i), coverUrl);
                                    }
                                }
                            }
                        } else {
                            // With no books, an empty URL is passed to each of the three slots
                            // instead of leaving them alone.
                            for (int i = 0; i < 3; i++) {
                                setCoverImage(mImageViewList.get(i), "");
                            }
                        }

                        // 添加长按监听
                        rootView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Header cards never send a delete request.
                                if (mIsTop == false && mBookSheet != null) {
                                    int state = mBookSheet.getStatus();
                                    // 触发删除书单的操作
                                    Bundle bundle = new Bundle();
                                    bundle.putString("function", "delete_booklist"); // 删除书单
                                    // A draft (101) is identified without a list id; any other
                                    // status sends the list's id so the listener can delete it.
                                    if (state == 101) {  // 草稿状态
                                        bundle.putBoolean("delete_booklist_is_draft", true);
                                    } else {
                                        bundle.putBoolean("delete_booklist_is_draft", false);
                                        bundle.putLong("delete_booklist_id", mBookSheet.getId());
                                    }
                                    getEvnetListener().doFunction(bundle);
                                }
                                // Returning true consumes the long press, so the tap handler below
                                // does not also fire.
                                return true;
                            }
                        });

                        rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mBookSheet != null) {

                                    // 点击统计 event_D257
                                    HashMap<String, String> dataMap = new HashMap<String, String>();
                                    int state = mBookSheet.getStatus();
                                    // A list still being submitted (102) only shows a toast and
                                    // returns before any statistic is recorded.
                                    if (state == 102) { // 书单提交中
                                        toast("书单提交中，请稍后");
                                        return;
                                    }
                                    // Statuses 0/1 and 2/3 both open the detail page, logged as
                                    // type "1" and "2"; 4 and 5 reopen the editor with the list
                                    // id, logged as "3" and "4"; a draft opens by its draft id as
                                    // "0".
                                    if (state == 0 || state == 1 || state == 2 || state == 3) {
                                        if (state == 0 || state == 1) {
                                            dataMap.put("type", "1");
                                        } else if (state == 2 || state == 3) {
                                            dataMap.put("type", "2");
                                        }
                                        JumpUtil.openBookListDetail(getEvnetListener().getFromActivity(),
                                                mBookSheet.getId(), null);
                                    } else if (state == 4 || state == 5) { // 提交不通过，已下架
                                        if (state == 4) {
                                            dataMap.put("type", "3");
                                        } else if (state == 5) {
                                            dataMap.put("type", "4");
                                        }
                                        JumpUtil.openBookListEdit(getEvnetListener().getFromActivity(), null,
                                                mBookSheet.getId(), null);
                                    } else if (state == 101) { // 草稿状态
                                        dataMap.put("type", "0");
                                        JumpUtil.openBookListDraft(getEvnetListener().getFromActivity(),
                                                mBookSheet.getDraftId(), null);
                                    }
                                    // Any other status opens nothing but still records event_D257
                                    // with an empty map.
                                    RDM.stat("event_D257", dataMap,
                                            ReaderApplication.getApplicationImp());
                                }
                            }
                        });
                    }
                }
            }

        }

    }

    /**
     * 刷新书单的状态 根据不同的状态来设置不同的背景
     */
    public void refreshBookList(BookList bookSheet) {
        // The tag background groups statuses: blue for 2/3, green for 0/1, gray for drafts,
        // rejected (4) and removed (5).
        if (bookSheet != null) {
            if (stateTv != null) {
                int state = bookSheet.getStatus();
                if (state == 101) {  // 草稿状态
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText("草稿");
                    stateTv.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
                    // Drafts and submitting lists (102) prefix the time with "编辑于" (edited at);
                    // every other handled status uses "提交于" (submitted at), all from
                    // getLastUpdateTime.
                    publishTimeTv.setText("编辑于" + TimeFormatUtils.formatDate(bookSheet.getLastUpdateTime()));
                } else if (state == 2 || state == 3) {
                    // 审核中
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText("审核中");
                    stateTv.setBackgroundResource(R.drawable.my_booklist_state_blue_bg);
                    publishTimeTv.setText("提交于" + TimeFormatUtils.formatDate(bookSheet.getLastUpdateTime()));
                } else if (state == 4) {
                    // 未通过
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText("未通过");
                    stateTv.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
                    publishTimeTv.setText("提交于" + TimeFormatUtils.formatDate(bookSheet.getLastUpdateTime()));
                } else if (state == 0 || state == 1) {
                    // 已发布
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText("已发布");
                    stateTv.setBackgroundResource(R.drawable.my_booklist_state_green_bg);
                    publishTimeTv.setText("提交于" + TimeFormatUtils.formatDate(bookSheet.getLastUpdateTime()));
                } else if (state == 5) {
                    // 已下架
                    stateTv.setVisibility(View.VISIBLE);
                    stateTv.setText("已下架");
                    stateTv.setBackgroundResource(R.drawable.my_booklist_state_gray_bg);
                    publishTimeTv.setText("提交于" + TimeFormatUtils.formatDate(bookSheet.getLastUpdateTime()));
                } else if (state == 102) { // 提交中
                    // While submitting, the tag is hidden and only the time line changes; statuses
                    // not listed here leave both views as they were.
                    stateTv.setVisibility(View.GONE);
                    publishTimeTv.setText("编辑于" + TimeFormatUtils.formatDate(bookSheet.getLastUpdateTime()));
                }
            }
        }
    }

    /**
     * 为卡片最下方的书本ImageView提供ImageLoader加载图片
     */
    public void setCoverImage(ImageView coverImageView, String coverUrl) {
        if (coverImageView != null) {
            // Loads through the loader tied to the event listener's activity, so the listener must
            // be set before covers are requested; a null view is skipped.
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(coverUrl, coverImageView, ImageOptions.getInstance().getCoverOptions());
        }
    }


    @Override
    public int getResLayoutId() {
        return R.layout.my_book_list_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject data) throws Exception {
        // Always succeeds without reading data; the card's content comes only from the setters
        // below.
        return true;
    }

    /**
     * 供外部设置bookList
     */
    public void setBookList(BookList bookList) {
        // A null argument is ignored, so the card keeps the list it already had.
        if (bookList != null) {
            this.mBookSheet = bookList;
        }
    }

    /**
     * 供外部获取bookList
     */
    public BookList getBookList() {
        return mBookSheet;
    }

    private void toast(String text) {
        Context context = ReaderApplication.getApplicationImp();
        // Uses the application context and the long duration, so the message does not depend on
        // the card's activity.
        ReaderToast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public void setMyBookListModel(MyBookListModel model) {
        // As with setBookList, null leaves the current model in place.
        if (model != null) {
            this.mBookListModel = model;
        }
    }

    public void setIsTop(boolean top) {
        mIsTop = top;
    }

    public boolean getIsTop() {
        return mIsTop;
    }


}
