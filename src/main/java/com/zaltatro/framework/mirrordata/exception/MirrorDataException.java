package com.zaltatro.framework.mirrordata.exception;

/**
 * Reading a row of a copied (mirrored) table failed. Unchecked, like the cursor errors it stands
 * for.
 */
public class MirrorDataException extends RuntimeException {
}
