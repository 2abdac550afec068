package com.zaltatro.common.push.connection;

/**
 * A state of the long connection, told apart by its type id (close 1, restart 2, waiting 3,
 * connect params 4, server list 5, switch 6).
 */
public interface ConnectionState2 {

    int getType();
}
