package com.tormelin.bookread.feedback;

public class HeroLoginClickListener {
}
