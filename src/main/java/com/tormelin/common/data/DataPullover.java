package com.tormelin.common.data;

/**
 * The request manager that a style layout pulls its pages with.
 */
public class DataPullover extends DataRequestManager {
}
