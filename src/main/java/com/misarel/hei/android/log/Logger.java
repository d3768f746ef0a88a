/*
 * Implementers call info or debug with a lambda. The text is built inside the default method and
 * prefixed with the implementing class's simple name, for example [HeScreenShotEventDispatcher].
 */
package com.misarel.hei.android.log;

import com.misarel.hei.android.utils.HeLog;

/**
 * 实现类直接获得日志方法；消息在调用时才拼接。
 */
public interface Logger {

    default void info(Message message) {
        HeLog.i("[" + getClass().getSimpleName() + "] " + message.get());
    }

    default void debug(Message message) {
        HeLog.d("[" + getClass().getSimpleName() + "] " + message.get());
    }

    /**
     * 延迟生成的日志内容（minSdk 21 没有 java.util.function.Supplier）
     */
    interface Message {
        String get();
    }
}
