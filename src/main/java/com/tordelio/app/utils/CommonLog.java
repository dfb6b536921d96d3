package com.tordelio.app.utils;

/**
 * 日志对象，由LogFactory创建。调用处目前只持有它，不调用任何方法。
 */
public class CommonLog {
}
