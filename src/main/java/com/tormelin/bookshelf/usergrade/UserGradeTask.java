package com.tormelin.bookshelf.usergrade;

public class UserGradeTask {
    public interface ProfileUpdateCallback {
    }
}
