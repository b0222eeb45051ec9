/*
 * Holds one category entry read from a JSON object: parseData must run first to fill the fields
 * that the getters then return.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * 分类实体类
 */
public class CategoryItem extends BaseItem
{
    private int itemId;// 分类id

    private String img;// 元素图片

    private String name;// 元素标题

    private String label;// 书的状态

    private String intro;// 元素描述
    private String value;// 类型

 
    @Override
    public void parseData(JSONObject jsonObject)
    {
        // A missing key does not throw: optInt gives 0 and optString gives an empty string, so the
        // getters return those defaults and not null.
        itemId = jsonObject.optInt("id");
        label = jsonObject.optString("label");
        name = jsonObject.optString("name");
        img = jsonObject.optString("img");
        intro = jsonObject.optString("intro");
        value=jsonObject.optString("value");

    }

    public String getImg()
    {
        return img;
    }

    public String getName()
    {
        return name;
    }

    public String getLabel()
    {
        return label;
    }

    public String getIntro()
    {
        return intro;
    }
}
