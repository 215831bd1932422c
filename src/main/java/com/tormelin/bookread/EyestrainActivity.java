package com.tormelin.bookread;

public class EyestrainActivity {
}
