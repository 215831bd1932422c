package com.tormelin.bookshelf.usergrade;

/** The profile editor opened from the side menu; it is the personal edit screen. */
public class UserEditActivity extends PersonalEditActivity {
}
