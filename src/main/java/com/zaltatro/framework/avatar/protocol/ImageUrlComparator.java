/*
 * Orders full-screen images newest first by comparing their timeStr values character by character.
 */
package com.zaltatro.framework.avatar.protocol;

import java.util.Comparator;

public class ImageUrlComparator implements Comparator<AvatarFullScreenImageUrl> {

    @Override
    public int compare(AvatarFullScreenImageUrl o1, AvatarFullScreenImageUrl o2) {
        return compareByTimeStr(o1, o2);
    }

    /**
     * Returns -1 when o1 has the larger character at the first difference, so larger strings sort
     * earlier. For example, "0302" against "0115" differs at index 1, where '3' > '1' gives -1 and
     * o1 comes first. When one string is a prefix of the other, such as "ab" and "abc", the result
     * is 0.
     */
    public int compareByTimeStr(AvatarFullScreenImageUrl o1, AvatarFullScreenImageUrl o2) {
        int result = 0;

        int length = Math.min(o1.getTimeStr().length(), o2.getTimeStr().length());
        char[] numInfoArray1 = o1.getTimeStr().toCharArray();
        char[] numInfoArray2 = o2.getTimeStr().toCharArray();

        for (int index = 0; index < length; index++) {
            if (numInfoArray1[index] > numInfoArray2[index]) {
                result = -1;
                break;
            } else if (numInfoArray1[index] < numInfoArray2[index]) {
                result = 1;
                break;
            }
        }

        return result;
    }

}
