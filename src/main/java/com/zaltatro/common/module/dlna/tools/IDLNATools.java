/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zaltatro.common.module.dlna.tools;

public abstract class IDLNATools {
}
