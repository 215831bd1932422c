package com.tormelin.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Search filters offered by the server: groups of named options, each option with the href that
 * applies it.
 */
public class NdSearchFilterData extends SuperByteNdData {
    public ArrayList<SearchFilter> searchFilters;

    public NdSearchFilterData(byte[] bytes) {
        super(bytes);
    }

    public static class SearchFilter implements Serializable {
        public String showFormName;
        public NdDataConst.SelectModel selectModel;
        public ArrayList<SearchFilterInfo> searchFilterInfos;
    }

    public static class SearchFilterInfo implements Serializable {
        public String name;
        public String href;
        public boolean isSelected;
    }
}
