package com.qq.reader.common.rn;

/**
 * rn插件与宿主交互的回调
 */
public interface RnPluginCallback
{
}
