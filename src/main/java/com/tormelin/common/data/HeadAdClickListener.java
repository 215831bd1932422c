package com.tormelin.common.data;

/**
 * The request manager that the sidebar's style layout pulls its pages with.
 */
public class HeadAdClickListener extends DataRequestManager {
}
