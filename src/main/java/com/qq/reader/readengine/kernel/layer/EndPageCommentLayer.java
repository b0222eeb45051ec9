/*
 * Defines the page context for the end-of-chapter comment area. It gives itself type 105, so
 * RendererRegistry hands it to StatisticsRenderer, and it computes pixel heights for its sections
 * when the class loads.
 */
package com.qq.reader.readengine.kernel.layer;

import com.qq.reader.ReaderApplication;
import com.qq.reader.readengine.kernel.PageContext;
import com.ixlefen.fangtang.R;

public class EndPageCommentLayer extends PageContext
{
    private boolean layerShown;
    /**
     * Each section height below is its own dimension plus discussCountHeight, so the static block
     * must set discussCountHeight first.
     */
    public static final int popupHeight;
    public static final int questionHeight;
    public static final int authorHeight;
    public static final int rewardHeight;
    public static final int discussCountHeight;
    
    public EndPageCommentLayer(final String s) {
        super(s);
        this.layerShown = false;
        this.setType(105);
        // getDimension keeps the fractional pixel value, unlike the getDimensionPixelSize calls in
        // the static block.
        this.setMarginTop(ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_chapter_comment_line_margintop));
    }
    
    static {
        discussCountHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_discusscount_height);
        // For example, a discuss-count row of 40 px and a popup dimension of 200 px give
        // popupHeight 240.
        popupHeight = EndPageCommentLayer.discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_popup_height);
        questionHeight = EndPageCommentLayer.discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_question_height);
        authorHeight = EndPageCommentLayer.discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.read_endpage_comment_layer_author_height);
        rewardHeight = EndPageCommentLayer.discussCountHeight + ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.readerpage_chapter_comment_reward_height);
    }
}
