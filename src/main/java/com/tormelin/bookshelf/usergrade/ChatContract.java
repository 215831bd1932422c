package com.tormelin.bookshelf.usergrade;

public class ChatContract {
    public static class Model {
    }
    public interface Presenter {
    }
    public static class View2 {
    }
}
