/*
 * Collects the items that follow a chapter's text and hands them to the host reader as one ordered
 * list. Each setter only stores or clears its own slot: the pay marker, separator, author word,
 * author links, shop goods, ad and placeholders. Nothing reaches the host until rebuildItems runs.
 * It clears the shared list, appends the slots in a fixed order and passes that list to
 * host.setParagraphItems. The same list instance is refilled on every rebuild, so the host always
 * receives the same object.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.common.DrawDecorationHelper;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class ParagraphItemCollector {
	private ChapterTextReader host;

	private com.tormelin.changdulib.readfile.ParagraphItems.Item payItem;
	private com.tormelin.changdulib.readfile.ParagraphItems.Item separatorItem;
	private List<com.tormelin.changdulib.readfile.ParagraphItems.Item> goodsItems = new ArrayList<com.tormelin.changdulib.readfile.ParagraphItems.Item>();
	private com.tormelin.changdulib.readfile.ParagraphItems.Item authorItem;
	private com.tormelin.changdulib.readfile.ParagraphItems.Item shopGoodsItem;
	private com.tormelin.changdulib.readfile.ParagraphItems.Item advertiseItem;

	/*占位item*/
	private List<com.tormelin.changdulib.readfile.ParagraphItems.Item> extraItems = new ArrayList<com.tormelin.changdulib.readfile.ParagraphItems.Item>();

	/**
	 * Shared output list, package-private; it is cleared and refilled by each rebuildItems call
	 * rather than replaced.
	 */
	List<com.tormelin.changdulib.readfile.ParagraphItems.Item> items = new ArrayList<com.tormelin.changdulib.readfile.ParagraphItems.Item>();
	private boolean showSeparator;

	public ParagraphItemCollector(ChapterTextReader host) {
		this.host = host;
	}

	/**
	 * Clearing first means repeated calls keep exactly 100 type-8 items, each holding a long run
	 * of spaces, instead of piling up.
	 */
	public void fillPlaceholders() {
		extraItems.clear();
		int counts = 100;
		for (int i = 0; i < counts; i++) {
			com.tormelin.changdulib.readfile.ParagraphItems.Item paragraphItem = new com.tormelin.changdulib.readfile.ParagraphItems.Item(8 /*占位*/,
					"                                                                                                                                                                                                                ",
					null);
			extraItems.add(paragraphItem);
		}
	}

	public void addPayItem() {
		payItem = new com.tormelin.changdulib.readfile.ParagraphItems.Item(4, "--PAY--", null);
	}

	public void setShopItem(ProtocolData.Response_30010_ShopGoodsInfo value) {
		shopGoodsItem = (value == null ? null : new com.tormelin.changdulib.readfile.ParagraphItems.Item(6, "--SHOP--", value));
	}

	/**
	 * A null authorWord clears the author item. The link items are always replaced as a whole, and
	 * a null list leaves none. Each link becomes a type-1 item carrying its own text, and the
	 * method returns true in every case.
	 */
	public boolean setAuthorItems(com.tormelin.changdulib.readfile.ChapterExtras.AuthorWord authorWord, List<com.tormelin.changdulib.readfile.ChapterExtras.AuthorLink> value) {
		authorItem = (authorWord == null ? null : new com.tormelin.changdulib.readfile.ParagraphItems.Item(0, "AUTHOR_WORD", authorWord));
		goodsItems.clear();
		if (value != null) {
			for (com.tormelin.changdulib.readfile.ChapterExtras.AuthorLink p : value) {
				com.tormelin.changdulib.readfile.ParagraphItems.Item paragraphItem = new com.tormelin.changdulib.readfile.ParagraphItems.Item(1, p.text, p);
				goodsItems.add(paragraphItem);
			}
		}
		return true;
	}

	public void setSeparator(boolean showSeparator) {
		this.showSeparator = showSeparator;
		// The separator item is created once and kept. Later calls only flip the flag, so turning
		// the separator off makes rebuild skip it without discarding it.
		if (separatorItem == null) {
			separatorItem = new com.tormelin.changdulib.readfile.ParagraphItems.Item(3, "。", null);
		}
	}

	public void setAdvertise(ChapterAdPanel.AdData adData) {
		// Reset first so a null adData removes any ad set earlier.
		advertiseItem = null;
		if (adData != null) {
			advertiseItem = new com.tormelin.changdulib.readfile.ParagraphItems.Item(7, "--ADVERTISE--", adData);
		}
	}

	/*按顺序重新构建item*/
	public void rebuildItems() {
		// Fixed order: pay, separator (when the flag is on), author word, links, shop, ad,
		// placeholders. For example, with only the pay item set and placeholders filled, the host
		// gets 101 items with pay first.
		items.clear();
		if (payItem != null) {
			items.add(payItem);
		}

		if (showSeparator) {
			if (separatorItem != null) {
				items.add(separatorItem);
			}
		}

		if (authorItem != null) {
			items.add(authorItem);
		}
		if (goodsItems != null) {
			items.addAll(goodsItems);
		}
		// The shop item stays stored while the shop is hidden, so a later rebuild shows it again
		// without calling setShopItem.
		if (shopGoodsItem != null && !DrawDecorationHelper.isShopHidden()) {
			items.add(shopGoodsItem);
		}
		if (advertiseItem != null) {
			items.add(advertiseItem);
		}

		if (extraItems != null && extraItems.size() > 0) {
			items.addAll(extraItems);
		}

		host.setParagraphItems(items);
	}
}
