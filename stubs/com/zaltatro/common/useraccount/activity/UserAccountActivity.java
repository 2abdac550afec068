/*
 * Stand-in for the account screen (the account service is not rebuilt here): like the sign-in
 * stand-in it says that sign-in isn't available and returns RESULT_CANCELED, whatever page
 * (such as "go_to_modify_password") is asked for.
 */
package com.zaltatro.common.useraccount.activity;

import com.zaltatro.common.useraccount.app.LoginActivity;

public class UserAccountActivity extends LoginActivity {
}
