/*
 * Holds one smiley: its icon name, the text written between the tags in messages, its image file
 * path and a timestamp; the static accessors give the tags to the parsing code.
 */
package com.tormelin.chat.smiley;

/**
 * 表情类
 */
public class SmileyInfo {
    public static final String OPEN_TAG = "[";
    public static final String CLOSE_TAG = "]";
    /** 名称资源图片 */
    public String iconName;
    /** 表情文字 */
    public String text;
    /** 图片绝对路径 */
    public String path;
    /** 操作时间戳 */
    public long timestamp;
    
    public static final int MAX_TEXT_LENGTH = 16;
    public static final int MAX_NAME_LENGTH = 20;
    
    /**
     * Smileyhelper wraps smiley text as open tag + text + close tag, as in [smile].
     */
    public static String getOpenBracket(){
    	return CLOSE_TAG.equals("]") ? OPEN_TAG : OPEN_TAG;
    }
    
    public static String getCloseBracket(){
    	return CLOSE_TAG;
    }
}
