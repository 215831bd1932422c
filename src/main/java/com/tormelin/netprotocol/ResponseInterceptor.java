/*
 * Walks parsed protocol responses and swaps selected portal item styles for client-side wrapper
 * objects, in place inside the response's own lists. intercept picks the lists by response type:
 * the form list, plus the controls list for 9002 and the hero list's forms for 7001 and 40006.
 * interceptOnPortalForm walks each form's data items, and intercepterOnPortalItemArray replaces
 * Style20, Style4, Style9 and Style82 items with the matching PortalClientItem built from them.
 * Items of other styles and responses of other types are left unchanged.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.client.PortalClientItem_Style9;
import com.tormelin.netprotocol.client.PortalClientItem_style20;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.netprotocol.client.PortalClientItem_style82;

import java.util.ArrayList;

/**
 * 本拦截器作为返回协议内数据的中介，在本拦截器内，可以对返回数据进行一定的处理
 */
public class ResponseInterceptor {
    /**
     * Objects that are not BaseNdData are ignored; response types are checked in order and only
     * the first match is processed.
     */
    public static void intercept(Object response) {
        if (!(response instanceof BaseNdData))
            return;
        if (response instanceof ProtocolData.Response_8001) {
            interceptOnPortalForm(((ProtocolData.Response_8001) response).formList);
        } else if (response instanceof ProtocolData.Response_9002) {
            interceptOnPortalForm(((ProtocolData.Response_9002) response).formList);
            intercepterOnPortalItemArray(((ProtocolData.Response_9002) response).controls);
        } else if (response instanceof ProtocolData.Response_7001) {
            interceptOnPortalForm(((ProtocolData.Response_7001) response).formList);
            // heroList may be absent; passing null is accepted because interceptOnPortalForm
            // returns at once on null.
            interceptOnPortalForm(((ProtocolData.Response_7001) response).heroList != null ? ((ProtocolData.Response_7001) response).heroList.formList : null);
        } else if (response instanceof ProtocolData.Response_40006) {
            interceptOnPortalForm(((ProtocolData.Response_40006) response).formList);
            interceptOnPortalForm(((ProtocolData.Response_40006) response).heroList != null ? ((ProtocolData.Response_40006) response).heroList.formList : null);
        } else if (response instanceof ProtocolData.Response_4000) {
            interceptOnPortalForm(((ProtocolData.Response_4000) response).formList);
        }
    }

    public static void copyFieldValue() {

    }

    public static void interceptOnPortalForm(ArrayList<ProtocolData.PortalForm> pfs) {
        if (pfs == null)
            return;
        for (ProtocolData.PortalForm item : pfs) {
            intercepterOnPortalItemArray(item.dataItemList);
        }
    }

    /**
     * Replaces items by index with set, so the caller's list is changed rather than copied; the
     * cast to T is unchecked.
     */
    public static <T extends ProtocolData.PortalItem_BaseStyle> void intercepterOnPortalItemArray(ArrayList<T> items) {
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            ProtocolData.PortalItem_BaseStyle item = items.get(i);
            // Checks run in this order, so an item that is an instance of more than one style
            // class is wrapped by the first match.
            if (item instanceof ProtocolData.PortalItem_Style20) {
                items.set(i, (T) new PortalClientItem_style20((ProtocolData.PortalItem_Style20) items.get(i)));
            } else if (item instanceof ProtocolData.PortalItem_Style4) {
                items.set(i, (T) new PortalClientItem_style4((ProtocolData.PortalItem_Style4) items.get(i)));
            }else if(item instanceof ProtocolData.PortalItem_Style9){
                items.set(i, (T) new PortalClientItem_Style9((ProtocolData.PortalItem_Style9)items.get(i)));
            }else if(item instanceof ProtocolData.PortalItem_Style82){
                items.set(i, (T) new PortalClientItem_style82((ProtocolData.PortalItem_Style82)items.get(i)));
            }
        }
    }
}
