/*
 * Reports a class-wide checked flag through isChecked(); the flag starts false.
 */
package com.zaltatro.android.update2;

public class UpdateState {

    private static boolean checked = false;

    public static boolean isChecked(){
        return checked;
    }

}
