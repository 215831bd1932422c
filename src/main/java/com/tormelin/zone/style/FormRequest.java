package com.tormelin.zone.style;

import com.tormelin.zone.style.view.FormView;

/**
 * Paging state of one form of a style page: which form, its action, and the pages loaded so far.
 */
public class FormRequest {
    /** Index of the form in the page's form list. */
    public int formIndex;
    /** Action that loads the next page (readbyte or readcomment). */
    public String ndAction;
    /** URL of the page the form came from. */
    public String url;
    /** Pages loaded so far. */
    public int pageIndex;
    public int pageSize;
    /** Records on the server. */
    public int recordNum;
    /** View that takes the loaded pages, if any. */
    public FormView formView;
}
