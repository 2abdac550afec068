/*
 * Turns a connection close state, a message and an optional exception into an ExceptionEntity. Its
 * eid encodes a failure category and its error text is the best message available. A static table
 * maps close codes and two network codes to Chinese descriptions, read through getErrorMessage.
 * createEntity decides the category from the exception type first and falls back to the state code
 * only when the exception is null. The reconnect flag mostly moves a category to 2.
 */
package com.zaltatro.common.push.exception;

import android.text.TextUtils;

import com.zaltatro.common.push.error.ConnectionException;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.UnresolvedAddressException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 用于生成 ExceptionEntity 对象工厂
 */
public class ExceptionEntityFactory {

    private static Map<Integer, String> errorMessages = new HashMap<Integer, String>();

    static {
        errorMessages.put(-1,    "从未建立起连接");
        errorMessages.put(1000,  "正常关闭");
        errorMessages.put(1001,  "终端离开");
        errorMessages.put(1002,  "协议错误");
        errorMessages.put(1003,  "终端无法接收的类型数据");
        errorMessages.put(1005,  "正常关闭");
        errorMessages.put(1006,  "异常关闭");
        errorMessages.put(1007,  "接收到的数据是不符合消息类型");
        errorMessages.put(1009,  "接收到的消息太大");
        //网络问题
        errorMessages.put(40001,  "无网络");
        errorMessages.put(40002,  "无效网络");
    }

    /**
     * Returns null for any code with no entry, such as 1004 or 40003.
     */
    public static String getErrorMessage(int code) {
        return errorMessages.get(code);
    }

    /**
     * 创建异常信息实体类对象
     *
     * @param state 连接状态码   eg: -1  1000  1001 等
     * @param msg 连接错误消息  eg: 从未建立起连接、异常关闭 等
     * @param exception 错误异常信息  eg:IOException 等
     * @param reconnect  是否是断线重连
     * @return ExceptionEntity 对象
     */
    public static ExceptionEntity createEntity(int state, String msg, Exception exception,boolean reconnect) {

        ExceptionEntity exceptionEntity = new ExceptionEntity();

        // The caller's msg is only a fallback, because a non-empty exception message replaces it,
        // so the result is null only when msg is null and no non-empty exception message exists.
        String errorMsg = msg;
        // Category 4 stays only when no branch matches, for example a null exception with state
        // 1000.
        int errorType = 4;
        if (exception != null && !TextUtils.isEmpty(exception.getMessage())) {
            errorMsg = exception.getMessage();
        }

        // The first matching branch wins, so the SocketException subclasses are tested before
        // SocketException, and IOException and RuntimeException come after their more specific
        // types.
        if (exception instanceof NoRouteToHostException) {
            errorType = reconnect ? 2 : 0;

        } else if (exception instanceof PortUnreachableException) {
            errorType = reconnect ? 2 : 0;

        } else if (exception instanceof SocketTimeoutException) {
            // SocketTimeoutException 不是 SocketException 的子类，断线重连时也不改为 2
            errorType = 0;

        } else if (exception instanceof ConnectException) {
            errorType = reconnect ? 2 : 0;

        } else if (exception instanceof BindException) {
            errorType = reconnect ? 2 : 0;

        } else if (exception instanceof SocketException) {
            errorType = 0;

            if (reconnect && (exception instanceof SocketException)) {
                errorType = 2;
            }

        } else if (exception instanceof UnresolvedAddressException) {
            // UnresolvedAddressException extends IllegalArgumentException, so this branch must
            // stay above that one to yield 1 rather than 3.
            errorType = 1;

        } else if (exception instanceof UnknownHostException) {
            errorType = 1;

        } else if (exception instanceof org.a.c.b) {
            errorType = 3;

        } else if (exception instanceof java.lang.IllegalArgumentException) {
            errorType = 3;

        } else if (exception instanceof ConnectionException) {
            errorType = 6;

        } else if (exception instanceof ClosedByInterruptException) {
            errorType = reconnect ? 2 : 4;

        } else if (exception instanceof IOException) {
            // Remaining IOExceptions, including any not listed above, get 4, or 2 when
            // reconnecting.
            errorType = reconnect ? 2 : 4;

        } else if (exception instanceof RuntimeException) {
            errorType = reconnect ? 2 : 4;

        } else  if (exception != null) {
            errorType = reconnect ? 2 : 4;

        } else if (state == 1001) {
            //这里不用给错误.
            errorType =  reconnect ? 2 : 0;

        } else if (state == 1002) {
            errorType = 5;

        } else if (state == 1006) {
            // State branches run only for a null exception; for example, state 1006 gives category
            // 4 and eid 1002004, or 2 and eid 1002002 when reconnecting.
            errorType = reconnect ? 2 : 4;

        } else if (state == 40003) {
            // Only state 40003 uses categories 8 and 9, giving eid 1002009 on reconnect and
            // 1002008 otherwise.
            errorType = reconnect == true ? 9 : 8;
        }

        // Only error and eid are set here, because ExceptionStatManager.addEntity fills network
        // type, time, ISP and area, and neither sets status or url.
        exceptionEntity.error = errorMsg;
        // 上报的异常编码以 1002000 为基数
        exceptionEntity.eid = 1002000 + errorType;

        return exceptionEntity;
    }
}
