package com.ixlefen.ywlogin.verify;

/*************************************************************************
 * @ClassName：ColorValuesConstants
 * @Description：主题色map的key常量
 *************************************************************************/
public class ColorValuesConstants {

    //滑动条控件颜色，如滑动解锁tips和滑动条颜色
    public static final String SLIDEBARCOLOR="slideBarColor";



    //按钮的背景色
    public static final String SUBMITBTNBGCOLOR="submitBtnBgColor";

    //按钮的字体颜色
    public static final String SUBMITBTNTEXTCOLOR="submitBtnTextColor";


}
