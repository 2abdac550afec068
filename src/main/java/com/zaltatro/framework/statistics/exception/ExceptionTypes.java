package com.zaltatro.framework.statistics.exception;

/**
 * The kinds of failure an exception report (ExceptionData) names for a request to the
 * recognition server.
 */
public class ExceptionTypes {
    /** No network to send the request on. */
    public static final int NOT_CONNECTED = 1;
    /** The connection to the server broke. */
    public static final int DISCONNECT_SERVER = 2;
    /** The server didn't answer. */
    public static final int NO_RESPONSE = 3;
    /** The server answered with an error. */
    public static final int RESPONSE_ERROR = 4;
    /** The answer couldn't be read. */
    public static final int RESPONSE_EXCEPTION = 5;
}
