/*
 * Page item that shows shop goods at the end of a chapter through an inflated ShopDataParaView,
 * sized to the typesetter's width. createView inflates the chapter_end_shop_active layout.
 * bindView hands the width, the goods info and this paragraph to the view's bindGoods. The copy
 * constructor shares the same goods-info reference.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TypesetBase;
import com.tormelin.netprotocol.ProtocolData;

/**
 * 章节底部商城播报
 */

public class ShopActiveParagraph extends ViewBasedPage<ShopDataParaView> {


	private static boolean debug = AppConfig.defaultFlag;
	private ProtocolData.Response_30010_ShopGoodsInfo shopGoodsInfo = null;

	public ShopActiveParagraph(Context context, StringBuffer text, ProtocolData.Response_30010_ShopGoodsInfo shopGoodsInfo, TypesetBase typeset) {
		super(context, text, typeset.getWidth());
		this.shopGoodsInfo = shopGoodsInfo;
	}

	@Override
	void bindView(ShopDataParaView view) {
		view.bindGoods(getWidth(), shopGoodsInfo, this);
	}

	@Override
	ShopDataParaView createView(Context context) {
		// The cast requires the layout's root element to be a ShopDataParaView; any other root
		// throws ClassCastException.
		return (ShopDataParaView) LayoutInflater.from(context).inflate(R.layout.chapter_end_shop_active, null);
	}

	public ShopActiveParagraph(ShopActiveParagraph other) {
		super(other);
		this.shopGoodsInfo = other.shopGoodsInfo;

	}
}
