/*
 * Adds an author header and an audio footer to the shared list fragment. init creates both once.
 * After each load, notifyData fills the header from the held AudioQuestionPage and shows it.
 */
package com.qq.reader.module.sns.question.fragment;

import android.view.View;

import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.sns.question.card.AudioQuizXlistFooter;
import com.qq.reader.module.sns.question.card.view.AudioAuthorStateView;
import com.qq.reader.module.sns.question.page.AudioQuestionPage;

/**
 * The audio questions' list: the author (AudioAuthorStateView, whose button asks the author a
 * question) above the cards and the audio footer below them.
 */
public class NativePageFragmentForAudioQuestion extends NativePageFragmentforOther {
    private AudioAuthorStateView mAuthorView;

    @Override
    protected void init(View view) {
        super.init(view);
        if (mXListView != null) {
            mAuthorView = new AudioAuthorStateView(getActivity());
            // Stays hidden until notifyData has data from an AudioQuestionPage to bind.
            mAuthorView.setVisibility(View.GONE);
            // Added with no data and as not selectable, so the list treats it as a non-selectable
            // header row.
            mXListView.addHeaderView(mAuthorView, null, false);
            mXListView.setXListFooter(new AudioQuizXlistFooter(getActivity()));
        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (mAuthorView != null && mHoldPage instanceof AudioQuestionPage) {
            final AudioQuestionPage page = (AudioQuestionPage) mHoldPage;
            mAuthorView.bindData(page.getAuthor(), false);
            // The listener is replaced on each notify, and the author id is read from the page at
            // tap time, so it reflects the latest parse.
            mAuthorView.setButttonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtil.goCreateQuestionPage(getActivity(), page.getAuthorId());
                }
            });
            mAuthorView.setVisibility(View.VISIBLE);
        }
    }
}
