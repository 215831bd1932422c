package com.tormelin.bookread.text;

public class DeatilRewardActivity {
}
