package com.zaltatro.common.network.chinaip;

/**
 * Posted on the EventBus when the region check stored a new answer.
 */
public class NetworkChangeEvent {
}
