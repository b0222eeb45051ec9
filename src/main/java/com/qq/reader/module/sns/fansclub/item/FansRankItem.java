package com.qq.reader.module.sns.fansclub.item;

/**
 * One row of a book's fans rank: a fan (name, avatar, fans level, fans value) and the fan's place.
 * The rank page's rows and its bottom bar (the user's own place) are read the same way.
 */
public class FansRankItem extends FansUserNode {
}
