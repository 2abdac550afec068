package com.zaltatro.framework.musicfees;

/**
 * Values of the fee queries.
 */
public class FeeConstants {
    /** The resource type of a single song. */
    public static final String RESOURCE_TYPE_MUSIC = "music";
}
