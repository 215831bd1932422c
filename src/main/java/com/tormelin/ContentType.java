/*
 * Lists named content kinds as lowercase constants. The order of declaration fixes each constant's
 * ordinal, so inserting or reordering entries changes ordinal() and compareTo results for any code
 * that relies on them.
 */
package com.tormelin;

public enum ContentType{
	other,
	typeface,
	download_panel,
	eye_strain,

	text_view,
	text_chapter,
	ro_chapter,
	magazine,
	magazine_online,
	ndbtype1 ,
	ndbtype1_online,
	html_viewer,

	comic,
	cartoon_online,
	view_image,
	vip_image,
	vip_book_chapter,
	chm_index2,
	chm_viewer2,
	epub_info,
	
	umd_cartoon_browser,
	image_browser,

	synchro_dialog,
	synchro_shelf,
	bookshelf,

	note_share,
	pdf_viewer,
	pdf_info,
	usergrade,
	plugin_center,
	plugin_detail,
	info_browser,
	user_login,
	purchase_hint,
	bookshop,
	new_download_panel,
	color_setting,
	wx_entry,
	epub_download
}
