/*
 * Holds a parsed plug-in list response. The byte constructor hands the raw bytes to
 * SuperByteNdData, while the no-argument constructor leaves dataList null until setDataList is
 * called. resultState is the field inherited from that superclass.
 */
package com.tormelin.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The plug-in list of the legacy interface: type 1 pdf, type 2 typeface, type 3 audio.
 */
public class NdPlugInData extends SuperByteNdData {
    private ArrayList<PlugInData> dataList;

    public NdPlugInData() {
    }

    public NdPlugInData(byte[] bytes) {
        super(bytes);
    }

    public int getResultState() {
        return resultState;
    }

    public void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public ArrayList<PlugInData> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<PlugInData> dataList) {
        this.dataList = dataList;
    }

    public static class PlugInData implements Serializable {
        public int type;

        public int getType() {
            return type;
        }
    }
}
