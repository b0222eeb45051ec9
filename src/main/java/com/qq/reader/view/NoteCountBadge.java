/*
 * Handles one clickable note marker on a reading page: it keeps the note's first and last text
 * lines and places its icon beside a line via updateBounds. It draws the icon and, for note types
 * 3 and 4, the note count over it, and answers hit tests. The icon is chosen once in the
 * constructor from the type and the current night mode, so a mode change needs a new badge.
 * setCount must run before draw for the counted types, because it creates the paint.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DensityUtil;
import com.qq.reader.readengine.kernel.Location;
import com.ixlefen.fangtang.R;

/**
 * 阅读界面上笔记的可点击图标，类型3、4的图标上还会绘制笔记数。
 */
public class NoteCountBadge {

    //当前笔记在页面中的相对位置
    private format.epub.view.TextLineArea first;
    //当前笔记在页面中的相对位置
    private format.epub.view.TextLineArea last;
    /**
     * Icon rectangle in page pixels; it stays empty until updateBounds runs and is shared by draw
     * and containsPoint.
     */
    private Rect bounds;

    //当前本笔记在页面中的显示图
    private Drawable icon;

    private int count;
    private TextPaint paint;

    /**
     * Starts at -1; here it is only stored and returned.
     */
    private int tag;

    private Location pageRef;

    private Context context;
    /**
     * Types 2 and 4 pick a different icon; types 3 and 4 also draw the count.
     */
    private int noteType;

    private int state;

    public NoteCountBadge(Context context, format.epub.view.TextLineArea first, format.epub.view.TextLineArea last, int noteType) {
        bounds = new Rect();
        tag = -1;
        this.first = first;
        this.last = last;
        this.icon = context.getResources().getDrawable(getNoteIcon(noteType));
        this.context = context;
        this.noteType = noteType;
        this.state = 0;
    }

    /**
     * 获取笔记的图标
     *
     * @return 返回指定类型的笔记图标
     */
    private int getNoteIcon(int type) {
        // Any type other than 2 or 4 keeps this default icon.
        int resId = R.drawable.read_page_note_others;
        switch (type) {
            case 2:
                resId = AppConfig.NightModeConfig.nightMode ? R.drawable.read_page_note_others_include_mine_night :
                        R.drawable.read_page_note_others_include_mine;
                break;
            case 4:
                resId = AppConfig.NightModeConfig.nightMode ? R.drawable.read_page_note_others_include_mine_night :
                        R.drawable.read_page_note_others_include_mine;
        }
        return resId;
    }

    private int getNoteTextColor(int type) {
        int resId = R.drawable.read_page_note_others;
        switch (type) {
            case 1:
                // Returns a colour value, not a resource id: types 1 to 3 use c103, and type 4
                // uses c101 at night and c104 by day.
                resId = context.getResources().getColor(R.color.text_color_c103);
                break;
            case 2:
                resId = context.getResources().getColor(R.color.text_color_c103);
                break;
            case 3:
                resId = AppConfig.NightModeConfig.nightMode ? context.getResources().getColor(R.color.text_color_c103) :
                        context.getResources().getColor(R.color.text_color_c103);
                break;
            case 4:
                resId = AppConfig.NightModeConfig.nightMode ? context.getResources().getColor(R.color.text_color_c101) :
                        context.getResources().getColor(R.color.text_color_c104);
                break;
        }
        return resId;
    }

    public void setCount(int count) {
        this.count = count;
        paint = new TextPaint();
        paint.setColor(getNoteTextColor(noteType));
        // Counts below 100 use the standard text size; 100 and up are drawn as "99+" at 8dp.
        if (count < 100)
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_class_1));
        else
            paint.setTextSize(DensityUtil.dip2px(8.0F));
    }

    /**
     * 在笔记页面加载完成后调用本方法，更新绘图的边界值
     *
     * @param noteH     当前笔记首句的行信息
     * @param lineDelta 行间距
     */
    public void updateBounds(format.epub.view.TextLineArea noteH, float lineDelta) {
        if (noteH == null)
            return;
        // 图标需要显示在这行文本的垂直中心
        int offset = (int) (noteH.bottom - noteH.top - icon.getIntrinsicHeight() - lineDelta) / 2;
        bounds.top = (int) noteH.top + offset;
        bounds.bottom = bounds.top + icon.getIntrinsicHeight();
        bounds.left = (int) noteH.left;
        bounds.right = bounds.left + icon.getIntrinsicWidth();
    }

    public void draw(Canvas canvas, float dx, float dy, float lineDelta, float pageWidth) {
        icon.setBounds(bounds);
        icon.draw(canvas);
        // 类型3、4的笔记图标上还要绘制出笔记数
        if (noteType == 3
                || noteType == 4) {
            // Nothing is drawn over the icon for a zero or negative count.
            if (count <= 0)
                return;
            String box = "";
            if (count >= 100)
                box = "99+";
            else
                box = String.valueOf(count);
            Rect r = new Rect();
            paint.getTextBounds(box, 0, box.length(), r);
            //文字顶部额外留出2.5dp的间距
            int y = bounds.top + DensityUtil.dip2px(2.5f);
            y += (r.bottom - r.top);
            // Centres the text horizontally: bounds 10 to 34 and a text width of 8 give x = 10 +
            // (24 - 8) / 2 = 18.
            float x = bounds.left + (bounds.right - bounds.left - paint.measureText(box)) / 2;
            canvas.drawText(box, x, y, paint);
        }
    }


    /**
     * 判断x,y点是否在当前笔记图标的范围内
     * 注意：此处没有考虑笔记是否能点击，当前方法只是判断点是否在笔记位置上。
     *
     * @return boolean
     */
    public boolean containsPoint(float x, float y) {
        //判断时要宽容一些，这里每边增大了一个图标的宽度
        int offset = (bounds.right - bounds.left);
        // The margin is the icon width on all four sides. With bounds 10 to 34 horizontally (width
        // 24), x is accepted from -14 to 58, and the vertical range also grows by 24, not by the
        // height.
        return bounds.top - offset <= y && bounds.bottom + offset >= y && bounds.right + offset >= x
                && bounds.left - offset <= x;
    }

    //Getters and Setters
    public Rect getBounds() {
        return bounds;
    }

    public format.epub.view.TextLineArea getFirst() {
        return first;
    }

    public format.epub.view.TextLineArea getLast() {
        return last;
    }

    public Location getPageRef() {
        return pageRef;
    }

    public void setPageRef(Location pageRef) {
        this.pageRef = pageRef;
    }

    public int getCount() {
        return count;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
