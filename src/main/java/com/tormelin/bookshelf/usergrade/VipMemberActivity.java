package com.tormelin.bookshelf.usergrade;

public class VipMemberActivity {
    public static class CostItem {
    }
}
