/*
 * Single-method contract that reports whether the given AudioData differs, and may throw.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.sns.question.data.AudioData;

/**
 * 数据校验
 */
public interface AudioDataChecker
{
    public boolean isDataChanged(AudioData data) throws Exception;
}
