/*
 * Declares plain holders for server protocol data. The classes that extend SuperByteNdData are
 * whole responses whose byte constructor hands the array to that superclass, and the Serializable
 * ones are elements nested in them by field, often shared between several responses, such as
 * PortalForm, Response_8002_Book and MulityWMLInfo. Nearly every class is a non-static inner
 * class, so code outside ProtocolData creates one through an enclosing instance, for example
 * getInstance().new Response_1204(bytes). Beyond getInstance, the only behavior is MsgInfo's badge
 * parsing and the chapter-id accessors behind IBatchBuyItem.
 */
package com.tormelin.netprotocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The protocol objects of the content server. Each response class holds the fields of one protocol
 * id and each other class one element of a response; the wire order of their fields is fixed by
 * their parsers in {@code parser.elements} (see {@link com.tormelin.netprotocol.netreader.NetReader}).
 */
public class ProtocolData implements Serializable {
    /**
     * Fixes the stream version of ProtocolData itself, which each serialized inner object carries
     * along as its enclosing instance. With only static fields, that instance writes no field data
     * of its own.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The one shared enclosing instance for building the inner classes from outside. It is created
     * when the class loads and never replaced.
     */
    private static final ProtocolData INSTANCE = new ProtocolData();

    public static ProtocolData getInstance() {
        return INSTANCE;
    }

    /**
     * Nests an AdmobAdDto20018, a ChapterExclusivelyGiftResponse, a Response_20002_AmountNotEnough
     * and a MulityWMLInfo list next to its flat fields. BuyResponse declares three of the same
     * nested types, so code that reads them can serve both responses.
     */
    public class Action_20018_Response extends SuperByteNdData {
        public int giftMoney;
        public boolean hasBought;
        public boolean isMoneyEnough;
        public String message;
        public int money;
        public String speedDescription;
        public String speedDetailedDescription;
        public String statues;
        public AdmobAdDto20018 admobAdNew;
        public ChapterExclusivelyGiftResponse exclusivelyGiftResponse;
        public Response_20002_AmountNotEnough forAmountNotEnough;
        public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;

        public Action_20018_Response(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Declares no fields, so an Ad carries no data of its own. PositionAd.ads holds a list of
     * them.
     */
    public class Ad implements Serializable {
    }

    public class AdInfo implements Serializable {
        public String imgUrl;
        public String linkUrl;
    }

    /**
     * Element of ShelfAdInfo.admobAdList. Unlike AdmobAdDto20018, it has no watch counts, link or
     * titles.
     */
    public class AdmobAdDto implements Serializable {
        public int adShowType;
        public int adType;
        public String unitID;
    }

    /**
     * Shared by Action_20018_Response and BuyResponse as admobAdNew. currentWatchNum and
     * maxWatchNum are plain ints, and nothing here keeps one below the other.
     */
    public class AdmobAdDto20018 implements Serializable {
        public int adShowType;
        public int adType;
        public int currentWatchNum;
        public String id;
        public int maxWatchNum;
        public String ndactionLink;
        public int showType;
        public String titleFirstLine;
        public String titleSecondLine;
        public String unitID;
    }

    public class AdmobInfo implements Serializable {
        public String adId;
        public int adSdkType;
        public int adType;
        public int ratio;
    }

    /**
     * Element of Response_1009.adList. ratio is a plain int with no range checked here.
     */
    public class AdvertiseUnit implements Serializable {
        public int adType;
        public int adsdkType;
        public String gdsId;
        public int ratio;
    }

    /**
     * Adds no fields, so everything it holds comes from SuperByteNdData.
     */
    public class BaseResponse extends SuperByteNdData {
        public BaseResponse(byte[] bytes) {
            super(bytes);
        }
    }

    public class BonusCardLabelInfo implements Serializable {
        public String ndaction;
        public String subTitle;
        public String title;
    }

    /**
     * Element of Response_3525.books. bookId is a String here, while BookBasicInfo and
     * Response_33002_Book keep it as an int and PortalItem_Style107 as a long.
     */
    public class Book implements Serializable {
        public String bookId;
        public String bookName;
        public String cover;
        public String introduction;
        public String link;
    }

    /**
     * A response type that is also nested as a field of Response_3512 and Response_40032. The
     * no-argument constructor builds one without bytes, leaving every field at its default: null
     * strings and zero ints.
     */
    public class BookBasicInfo extends SuperByteNdData {
        public String authorName;
        public int bookDoType;
        public int bookId;
        public String bookName;
        public int chapterNum;
        public String imgUrl;
        public String introduce;
        public String readOnlineHref;
        public String updatetime;

        public BookBasicInfo() {
        }

        public BookBasicInfo(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Element of the myComent lists of Response_121 and Response_124, each holding its own
     * Comment_Item list.
     */
    public class BookComment_Book implements Serializable {
        public ArrayList<Comment_Item> comments;
    }

    public class BookPushInfo implements Serializable {
        public String bookID;
        public int status;
    }

    public class BookPushList implements Serializable {
        public String pushToShelf;
    }

    /**
     * Element of PortalItem_Style81.bookUserRewardInfo. isVip is a String here, though UserInfo
     * and GiftUserItem keep it as an int.
     */
    public class BookUserReward implements Serializable {
        public String headFrame;
        public String headImg;
        public String isVip;
        public int money;
        public String nick;
        public String welcomeSpeech;
    }

    /**
     * Element of GetBuyChaptersInfoResponse.adItems. chapterId is a long, the same width as the
     * boxed ids in that response's items list.
     */
    public class BuyChapterFromAd implements Serializable {
        public long chapterId;
        public boolean invalid;
    }

    /**
     * Wraps a single Response_8002_Book, the same element type that Response_40054 and
     * Response_3009_Item hold in lists.
     */
    public class BuyFullBookResponse extends SuperByteNdData {
        public Response_8002_Book book;

        public BuyFullBookResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Shares admobAdNew, forAmountNotEnough and pandaMulityWMLInfoList with Action_20018_Response,
     * but carries download, link and type fields where that response has the exclusive-gift state.
     */
    public class BuyResponse extends SuperByteNdData {
        public String admob;
        public String downloadUrl;
        public int giftMoney;
        public String imgUrl;
        public String linkUrl;
        public String message;
        public int money;
        public String need;
        public String speedDescription;
        public String speedDetailedDescription;
        public String statues;
        public int type;
        public AdmobAdDto20018 admobAdNew;
        public Response_20002_AmountNotEnough forAmountNotEnough;
        public ArrayList<MulityWMLInfo> pandaMulityWMLInfoList;

        public BuyResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Extends SuperByteNdData yet is also nested as Action_20018_Response.exclusivelyGiftResponse.
     * The no-argument constructor gives an empty one, with useExclusivelyGift false and
     * exclusivelyGiftStr null.
     */
    public class ChapterExclusivelyGiftResponse extends SuperByteNdData {
        public String exclusivelyGiftStr;
        public boolean useExclusivelyGift;

        public ChapterExclusivelyGiftResponse() {
        }

        public ChapterExclusivelyGiftResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Element of Response_3707.chargeBonusList. allItemIdList reuses ChargeItemOther, as
     * ChargeItem_3707 does.
     */
    public class ChargeBonus implements Serializable {
        public int code;
        public int id;
        public String itemId;
        public long price;
        public String shopItem;
        public ArrayList<ChargeItemOther> allItemIdList;
    }

    public class ChargeItem_3701 implements Serializable {
        public int amount;
        public String extStr;
        public int price;
        public String tipStr;
    }

    /**
     * Entry of Response_3703.items. price is a String here but a long in ChargeItem_3707 and
     * ChargeBonus, so prices are not interchangeable between these types without parsing.
     */
    public class ChargeItem_3703 implements Serializable {
        public String detail;
        public String extStr;
        public int id;
        public boolean isDfault;
        public String itemId;
        public String oldItemId;
        public String price;
        public String remark;
        public int shopItemId;
        public int shopItemType;
        public int shopPayType;
        public String tipColor;
        public String tipStr;
        public String title;
    }

    /**
     * Entry of Response_3707.items. shopPayType is a String here but an int in ChargeItem_3703.
     */
    public class ChargeItem_3707 implements Serializable {
        public int code;
        public String couponExtIcon;
        public int couponId;
        public String couponRemark;
        public String detail;
        public String extIcon;
        public String extStr;
        public int id;
        public boolean isDefault;
        public String itemId;
        public String percentage;
        public long price;
        public int shopItemId;
        public String shopPayType;
        public String tipStr;
        public String title;
        public ArrayList<ChargeItemOther> allItemIdList;
    }

    /**
     * Shared element of ChargeBonus.allItemIdList and ChargeItem_3707.allItemIdList.
     */
    public class ChargeItemOther implements Serializable {
        public int code;
        public String extStr;
        public int id;
        public String itemId;
        public String percentage;
        public String shopPayType;
    }

    /**
     * Nested as MultiBuyCheckResponse.item. needTips is an int, not a boolean.
     */
    public class CheckMsg implements Serializable {
        public String href;
        public String message;
        public int needTips;
    }

    /**
     * Element of Response_10011.clientFrame, holding one frame's tabs in list order.
     */
    public class ClientFrame implements Serializable {
        public ArrayList<ClientFrameTab> frameTabList;
    }

    public class ClientFrameTab implements Serializable {
        public String href;
        public String title;
    }

    /**
     * isParagraph is a String here but an int in DataItemList.
     */
    public class Comment_Item implements Serializable {
        public int commentId;
        public String isParagraph;
    }

    /**
     * Element of DataItemList.replyList. It holds the same reply fields as
     * PortalItem_Style9_Child, minus commentID and href.
     */
    public class CommentsReplyItem implements Serializable {
        public String content;
        public String replyHref;
        public int score;
        public String toName;
        public String userName;
    }

    /**
     * Element of Response_10011.cpGameMap, which is an ArrayList.
     */
    public class CpGameInfo implements Serializable {
        public String channel;
        public int gameId;
        public String key;
        public String packageId;
    }

    /**
     * One comment row in Response_6799_Form.dataItemList, with its replies in replyList. hasUpVote
     * and isUp are ints.
     */
    public class DataItemList implements Serializable {
        public String chapterName;
        public String commentID;
        public String commentTitle;
        public String content;
        public int hasUpVote;
        public String headFrameUrl;
        public String img;
        public int isParagraph;
        public int isUp;
        public String isVip;
        public String levelImgUrl;
        public String msgCount;
        public int score;
        public String statInfo;
        public String subTitle;
        public String supportList;
        public String upCount;
        public String userName;
        public String userNameHref;
        public ArrayList<CommentsReplyItem> replyList;
    }

    public class DelAdInfo implements Serializable {
        public String delAdRemark;
        public String delAdUrl;
        public boolean isShowDelAd;
    }

    public class ErrorType implements Serializable {
        public int id;
    }

    /**
     * Element of GetFontInfoResponse.fonts.
     */
    public class FontInfo implements Serializable {
        public String downloadUrl;
        public int fontId;
        public String fontImg;
        public String fontName;
        public boolean hasBuy;
        public int price;
    }

    /**
     * items is a list of boxed Long ids, so unboxing a null entry into a long throws
     * NullPointerException.
     */
    public class GetBuyChaptersInfoResponse extends SuperByteNdData {
        public ArrayList<BuyChapterFromAd> adItems;
        public ArrayList<Long> items;

        public GetBuyChaptersInfoResponse(byte[] bytes) {
            super(bytes);
        }
    }

    public class GetFontInfoResponse extends SuperByteNdData {
        public ArrayList<FontInfo> fonts;

        public GetFontInfoResponse(byte[] bytes) {
            super(bytes);
        }
    }

    public class GetHostProblemResponse extends SuperByteNdData {
        public GetHostProblemResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Mixes int flags such as bonusIsShowRedPoint, myPageRedPoint and langListIsShow with boolean
     * ones such as isVip and hasNewBook, so callers test each flag by its own type. searchEndEnter
     * is its only nested object.
     */
    public class GetUserInfoResponse extends SuperByteNdData {
        public int LogonDeviceNum;
        public String account;
        public String activityImg;
        public String activityUrl;
        public String avatarNdAction;
        public int bonusIsShowRedPoint;
        public String eMail;
        public boolean emailBoundStatus;
        public String expImg;
        public int expLv;
        public int giftMoney;
        public boolean hasNewBook;
        public String headFrameUrl;
        public boolean isShowNoviceEntrance;
        public boolean isVip;
        public int langListIsShow;
        public boolean lastFunction;
        public int money;
        public int myPageRedPoint;
        public String nickName;
        public boolean personalMainPage;
        public String phone;
        public boolean showNewPeople;
        public int unReadComment;
        public String userHeadImg;
        public int userId;
        public int userShopType;
        public SearchEndEnter searchEndEnter;

        public GetUserInfoResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * total is a String field read as given, not derived from the gifts list. Each GiftCoinItem
     * keeps its own num and endTime.
     */
    public class GiftCoinDetailResponse extends SuperByteNdData {
        public String total;
        public ArrayList<GiftCoinItem> gifts;

        public GiftCoinDetailResponse(byte[] bytes) {
            super(bytes);
        }
    }

    public class GiftCoinItem implements Serializable {
        public String source;
        public int num;
        public String endTime;
    }

    /**
     * Element of Response_40021.items, with this user's gifts in the nested UserGiftInfo list.
     */
    public class GiftUserItem implements Serializable {
        public String headFrameUrl;
        public String headImg;
        public int isVip;
        public String levelImgUrl;
        public int name;
        public int rank;
        public String userNameHref;
        public ArrayList<UserGiftInfo> gifts;
    }

    /**
     * Wraps a PortalForm list. Response_40006 and Response_7001 each hold one beside their own
     * formList.
     */
    public class HeroList implements Serializable {
        public ArrayList<PortalForm> formList;
    }

    public class HotProblemRepInfo implements Serializable {
        public boolean isRedNotice;
        public String name;
    }

    /**
     * Gives MultiBuyItem and Response_113_DownItem one way to read a chapter id, so a list of
     * either can be handled through this type. As a member interface it is implicitly static.
     */
    public interface IBatchBuyItem extends Serializable {
        String getChapterId();
    }

    public class JiFenShopItem implements Serializable {
    }

    /**
     * Element of both task lists of Response_3503. hasFinished and hasGetReward are separate
     * flags.
     */
    public class JiFenTaskItem implements Serializable {
        public boolean hasFinished;
        public boolean hasGetReward;
        public int id;
        public String link;
    }

    /**
     * Element of Response_12042.datas. Nothing here keeps the keys unique.
     */
    public class KeyValue implements Serializable {
        public String key;
        public String value;
    }

    public class LangInfo implements Serializable {
        public int langId;
        public String langName;
    }

    /**
     * Element of Response_40071.listMoney. isChoose is an int flag, not a boolean.
     */
    public class MoneyItem implements Serializable {
        public int isChoose;
        public String itemId;
        public String money;
        public int type;
    }

    /**
     * Element of Response_3011.msgList and the type of SendMessageResponse.autoReplyMsg. Like that
     * response, it keeps two timestamps: ts as a String and ts2 as a long.
     */
    public class MsgInfo implements Serializable {
        public String act;
        public String badge;
        public String head;
        public String headFrameUrl;
        public int isvip;
        public String msg;
        public long msgid;
        public String nick;
        public int source;
        public long touid;
        public String ts;
        public long ts2;
        public int type;
        public long uid;

        /**
         * The unread count shown on the launcher icon; 0 when the server sent none.
         */
        public int getBadgeCount() {
            // Parses after trimming, so " 7 " gives 7. A null badge gives 0, and text that is not
            // an int, such as "7a" or "99999999999", throws NumberFormatException and also gives
            // 0. A negative number such as "-2" passes through unchanged.
            try {
                return badge == null ? 0 : Integer.parseInt(badge.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Shared element of the pandaMulityWMLInfoList of Action_20018_Response and BuyResponse. coin
     * and origin_Coin are ints here, while Response_112_MulityWMLInfo keeps its coins as Strings.
     */
    public class MulityWMLInfo implements Serializable {
        public int batchBuyStatus;
        public String chargeUrl;
        public int coin;
        public String discount;
        public String href;
        public String name;
        public int origin_Coin;
    }

    /**
     * need is a String while money and giftMoney are ints. The nested CheckMsg carries its own
     * message and href.
     */
    public class MultiBuyCheckResponse extends SuperByteNdData {
        public String admob;
        public int giftMoney;
        public String imgUrl;
        public String linkUrl;
        public int money;
        public String need;
        public CheckMsg item;

        public MultiBuyCheckResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Through IBatchBuyItem, this item's chapter id is its itemId.
     */
    public class MultiBuyItem implements IBatchBuyItem {
        public String downloadUrl;
        public String itemId;

        @Override
        public String getChapterId() {
            return itemId;
        }
    }

    /**
     * downloadCount is a separate int, not derived from the size of items.
     */
    public class MultiBuyResponse extends SuperByteNdData {
        public int downloadCount;
        public ArrayList<MultiBuyItem> items;

        public MultiBuyResponse(byte[] bytes) {
            super(bytes);
        }
    }

    public class PacketData implements Serializable {
    }

    /**
     * Element of Response_1012.pandaAdvInfoList. beginTime and endTime are Strings, so any time
     * comparison needs them parsed first.
     */
    public class PandaAdvInfo implements Serializable {
        public String beginTime;
        public int duration;
        public String endTime;
        public String href;
        public String imgSrc;
        public int isFllScreen;
    }

    public class PCommentEntity implements Serializable {
    }

    /**
     * The form unit shared by Response_4000, Response_40006, Response_7001, Response_8001,
     * Response_9002 and HeroList, and nested again inside PortalItem_Style50, 57 and 61, so forms
     * can contain forms. NdDataConst.FormStyle.toFormStyle turns style into its enum, giving NONE
     * for codes it lacks. dataItemList holds items as PortalItem_BaseStyle, so reaching a style's
     * own fields takes a cast to that style's class.
     */
    public class PortalForm implements Serializable {
        public String caption;
        public long endTimeStamp;
        public String formName;
        public int leftTime;
        public String leftTitleIcon;
        public String listButtonAction;
        public String newTabButtonAction;
        public String newTabButtonCaption;
        public int pageIndex;
        public int pageSize;
        public long recordCount;
        public int rowCol;
        public int style;
        public String subCaption;
        public String tabButtonAction;
        public String tabButtonCaption;
        public int index;
        public ArrayList<PortalItem_BaseStyle> dataItemList;
    }

    /**
     * Static, unlike most classes here, so it and its static subclass PortalItem_Style9_Child can
     * be created without a ProtocolData instance. The inner PortalItem_Style classes still need
     * one.
     */
    public static class PortalItem_BaseStyle implements Serializable {
        /** The style of the form the item came in (not on the wire: set from the form). */
        public int styleId;
    }

    /**
     * Read for forms of style 1 (FormStyle.WIN_AD). refresh and timer are plain ints with no unit
     * stated here.
     */
    public class PortalItem_Style1 extends PortalItem_BaseStyle {
        public int canNotChange;
        public String gdsId;
        public int gdsType;
        public String href;
        public String img;
        public boolean isShowBar;
        public int refresh;
        public int timer;
        public String title;
    }

    /**
     * NdDataConst.HeroAreaType.toHeroAreaType turns heroAreaType into its enum, giving NONE for
     * any code other than 1 to 3. heroStar is a String.
     */
    public class PortalItem_Style10 extends PortalItem_BaseStyle {
        public String headFrameUrl;
        public int heroAreaType;
        public String heroLevelImg;
        public String heroStar;
        public String img;
        public int isVip;
        public String rightInfo;
        public String statInfo;
        public String userAccount;
        public String userNameHref;
    }

    /**
     * tagItems holds Tag elements, which declare no fields.
     */
    public class PortalItem_Style107 extends PortalItem_BaseStyle {
        public String bookHref;
        public long bookId;
        public String bookImg;
        public String bookName;
        public ArrayList<Tag> tagItems;
    }

    public class PortalItem_Style11 extends PortalItem_BaseStyle {
        public ArrayList<PortalItem_Style11_Child> childList;
    }

    /**
     * Has the same book fields as PortalItem_Style107 plus two hot icons. bookId is a long in
     * both.
     */
    public class PortalItem_Style118 extends PortalItem_BaseStyle {
        public String bookHref;
        public long bookId;
        public String bookImg;
        public String bookName;
        public String hotBlackIcon;
        public String hotIcon;
        public ArrayList<Tag> tagItems;
    }

    public class PortalItem_Style11_Child implements Serializable {
        public String lengthInfo;
        public String messageInfo;
        public String ticketInfo;
    }

    /**
     * Read for forms of style 12 (SIGN_IN). Each child's rewardImgType can go through
     * NdDataConst.RewardImgType.toRewardImgType, where any code other than 1 or 2 falls back to
     * INIT.
     */
    public class PortalItem_Style12 extends PortalItem_BaseStyle {
        public String giftDetailHref;
        public String userRewardButtonCaption;
        public String userRewardMessageInfo;
        public ArrayList<PortalItem_Style12_Child> rewardItemList;
    }

    public class PortalItem_Style12_Child implements Serializable {
        public String caption;
        public String getCoinCount;
        public int rewardImgType;
    }

    /**
     * animateType is an int. NdDataConst.AnimateType declares codes 0 to 2 but no lookup method,
     * so turning one into the other means comparing against each constant's value.
     */
    public class PortalItem_Style13 extends PortalItem_BaseStyle {
        public int animateOneScreenTimer;
        public int animateTimer;
        public int animateType;
        public String left;
        public String leftIcon;
        public String rightHref;
    }

    /**
     * Read for forms of style 14 (WIN_EDIT). minLength and maxLength are ints, and nothing here
     * keeps them in order.
     */
    public class PortalItem_Style14 extends PortalItem_BaseStyle {
        public String content;
        public String href;
        public int maxLength;
        public int minLength;
    }

    /**
     * recordCount is stored beside childList and is not computed from it.
     */
    public class PortalItem_Style16 extends PortalItem_BaseStyle {
        public int recordCount;
        public ArrayList<PortalItem_Style16_Child> childList;
    }

    public class PortalItem_Style16_Child implements Serializable {
        public String title;
    }

    /**
     * hasUpVote is a String here but an int in PortalItem_Style9 and DataItemList.
     */
    public class PortalItem_Style17 extends PortalItem_BaseStyle {
        public String chapterID;
        public String content;
        public String extendTitle;
        public String hasUpVote;
        public String subTitle;
        public String title;
    }

    /**
     * items and num are both single Strings, not a list and a count.
     */
    public class PortalItem_Style18 extends PortalItem_BaseStyle {
        public String items;
        public String num;
    }

    public class PortalItem_Style19 extends PortalItem_BaseStyle {
        public ArrayList<PortalItem_Style19_Child> items;
    }

    public class PortalItem_Style19_Child implements Serializable {
        public String actionUrl;
        public int newCount;
        public int type;
    }

    /**
     * Adds no fields, so an item of this class carries only the inherited styleId.
     */
    public class PortalItem_Style20 extends PortalItem_BaseStyle {
    }

    /**
     * Read for forms of style 3 (TOP_TXT). It carries left and right halves, each with its own
     * text, href and icon, plus rightAction and rightInfo on the right.
     */
    public class PortalItem_Style3 extends PortalItem_BaseStyle {
        public int align;
        public String author;
        public String cName;
        public int hasSort;
        public String img;
        public String introduce;
        public String left;
        public String leftHref;
        public String leftIcon;
        public String right;
        public String rightAction;
        public String rightHref;
        public String rightIcon;
        public String rightInfo;
        public String star;
    }

    /**
     * Read for forms of style 4 (WIN_MIX). imgType and rightModel are ints. NdDataConst.ImgType
     * and RightModel declare codes but no lookup method, and ImgType has no constant for 0.
     */
    public class PortalItem_Style4 extends PortalItem_BaseStyle {
        public int bookType;
        public String cName;
        public String href;
        public String img;
        public int imgType;
        public String introduce;
        public int isRecommend;
        public String maskImg;
        public String msgCount;
        public String rewardCoin;
        public String rightAction;
        public String rightIcon;
        public String rightImg;
        public String rightImgText;
        public String rightInfo;
        public int rightModel;
        public String star;
        public String statInfo;
        public String subTitle;
        public String subTitleIcon;
        public String title;
        public String upCount;
        public String updateInfo;
        public String author;
        public String anchor;
        public int wordCount;
    }

    /**
     * No FormStyle constant has the value 41, so toFormStyle returns NONE for a form whose style
     * is 41. pricePerThousand is a String and cellType an int.
     */
    public class PortalItem_Style41 extends PortalItem_BaseStyle {
        public String bookHref;
        public String bookImg;
        public String bookName;
        public int cellType;
        public String maskImg;
        public String pricePerThousand;
    }

    public class PortalItem_Style42 extends PortalItem_BaseStyle {
        public String desc;
        public String icon;
        public String tagColor;
        public String tagName;
    }

    /**
     * tagStyle is an int, unlike the String colors of PortalItem_Style42 and Style66Item.
     */
    public class PortalItem_Style44 extends PortalItem_BaseStyle {
        public String tagLink;
        public String tagName;
        public int tagStyle;
    }

    public class PortalItem_Style45 extends PortalItem_BaseStyle {
        public String href;
        public String img;
        public String introduce;
        public String title;
    }

    public class PortalItem_Style46 extends PortalItem_BaseStyle {
        public String leftImg;
        public String rightImg;
        public String subTitle;
        public String title;
    }

    public class PortalItem_Style47 extends PortalItem_BaseStyle {
        public String imgUrl;
        public String title;
        public String total;
    }

    /**
     * Read for forms of style 5 (WIN_MESSAGE). Its images come as a list of PortalItem_Style5_Img,
     * and maxRows is an int with no range checked here.
     */
    public class PortalItem_Style5 extends PortalItem_BaseStyle {
        public String ShareLink;
        public String href;
        public String innerHtml;
        public String introduce;
        public int maxRows;
        public String subTitle;
        public String title;
        public String voiceAddress;
        public String voiceLong;
        public String voiceTitle;
        public ArrayList<PortalItem_Style5_Img> IntroceImg;
    }

    /**
     * Two selectable columns, each a list of PortalItem_Style50_Child name and value pairs, with
     * col1Index and col2Index as ints. subForms is a plain array of nested PortalForm, not a list.
     */
    public class PortalItem_Style50 extends PortalItem_BaseStyle {
        public String action;
        public String cID;
        public int col1Index;
        public int col2Index;
        public ArrayList<PortalItem_Style50_Child> selectCol1;
        public ArrayList<PortalItem_Style50_Child> selectCol2;
        public PortalForm[] subForms;
    }

    /**
     * A name and value pair reused by PortalItem_Style57 and PortalItem_Style57_Child.
     */
    public class PortalItem_Style50_Child implements Serializable {
        public String name;
        public String value;
    }

    public class PortalItem_Style51 extends PortalItem_BaseStyle {
        public String btnText;
        public String btnlink;
        public String introduce;
        public int isShowRightIcon;
        public String jumpLink;
        public String statInfo;
        public String subTitle;
        public String title;
        public ArrayList<PortalItem_Style51_Img> imgs;
    }

    public class PortalItem_Style51_Img implements Serializable {
        public String img;
    }

    /**
     * chapterNum and playTotal are Strings, not numbers.
     */
    public class PortalItem_Style53 extends PortalItem_BaseStyle {
        public String actionUrl;
        public String chapterNum;
        public String imgUrl;
        public String intro;
        public String playTotal;
        public String title;
    }

    public class PortalItem_Style55 extends PortalItem_BaseStyle {
        public String btnLink;
        public String btnText;
        public String headFrameUrl;
        public String headImgUrl;
        public String isVip;
        public String subTitle;
        public String userName;
    }

    public class PortalItem_Style56 extends PortalItem_BaseStyle {
        public String icon;
        public String subTitle;
        public String title;
        public String url;
    }

    /**
     * Like PortalItem_Style50 but with a third column index, an expand flag and a single subForm.
     * Its second column uses PortalItem_Style57_Child, which nests a further list of
     * PortalItem_Style50_Child.
     */
    public class PortalItem_Style57 extends PortalItem_BaseStyle {
        public String action;
        public int col1Index;
        public int col2Index;
        public int col3Index;
        public boolean expand;
        public ArrayList<PortalItem_Style50_Child> selectCol1;
        public ArrayList<PortalItem_Style57_Child> selectCol2;
        public PortalForm subForm;
    }

    /**
     * Each second-column entry carries its own child list, so the choices form two levels. channel
     * is an int.
     */
    public class PortalItem_Style57_Child implements Serializable {
        public int channel;
        public String name;
        public String value;
        public ArrayList<PortalItem_Style50_Child> child;
    }

    public class PortalItem_Style58 extends PortalItem_BaseStyle {
        public String AddCommentLink;
        public String AddCommentWord;
        public String Anchor;
        public String BookName;
        public String ChapterNum;
        public String Cover;
    }

    public class PortalItem_Style5_Img implements Serializable {
        public String Img;
    }

    /**
     * Read for forms of style 6 (WIDGET_PAGE). Only the center button has an action field.
     */
    public class PortalItem_Style6 extends PortalItem_BaseStyle {
        public String centerButton;
        public String centerButtonAction;
        public String downButton;
        public String upButton;
    }

    public class PortalItem_Style60 extends PortalItem_BaseStyle {
        public String BookName;
        public String ImgSrc;
        public String Introduction;
    }

    /**
     * Three columns of PortalItem_Style61_Child with an index per column and one nested subForm.
     * Style61_Child carries the same two strings as PortalItem_Style50_Child, under capitalized
     * names.
     */
    public class PortalItem_Style61 extends PortalItem_BaseStyle {
        public String Action;
        public int col1Index;
        public int col2Index;
        public int col3Index;
        public ArrayList<PortalItem_Style61_Child> SelectCol1;
        public ArrayList<PortalItem_Style61_Child> SelectCol2;
        public ArrayList<PortalItem_Style61_Child> SelectCol3;
        public PortalForm subForm;
    }

    public class PortalItem_Style61_Child implements Serializable {
        public String Name;
        public String Value;
    }

    /**
     * Its list holds Style66Item, each a tag with a link, a name and two colors.
     */
    public class PortalItem_Style66 extends PortalItem_BaseStyle {
        public ArrayList<Style66Item> list;
    }

    public class PortalItem_Style67 extends PortalItem_BaseStyle {
        public int lineType;
    }

    /**
     * Read for forms of style 7 (OPT_WIDGET_BUTTON), and also reused as
     * PortalItem_Style9.controlList and Response_9002.controls. NdDataConst.MockType.toMockType
     * turns mockType into its enum, giving NONE outside 1 to 8.
     */
    public class PortalItem_Style7 extends PortalItem_BaseStyle {
        public String caption;
        public String href;
        public String img;
        public int mockType;
    }

    /**
     * Read for forms of style 8 (DETAIL_WEB). hasCollect is an int while hasEgg and hasFlower are
     * Strings. It nests BonusCardLabelInfo and VipLabelInfo, which share ndaction, title and
     * subTitle fields.
     */
    public class PortalItem_Style8 extends PortalItem_BaseStyle {
        public String bookOtherInfo;
        public String collectAction;
        public String collectNum;
        public String eggNum;
        public String flowerNum;
        public int hasCollect;
        public String hasEgg;
        public String hasFlower;
        public String img;
        public String maskImg;
        public String oldPandaResType;
        public String priceIcon;
        public String readNum;
        public String resID;
        public String star;
        public String title;
        public String titleMessage;
        public BonusCardLabelInfo bonusCardLabelInfo;
        public VipLabelInfo vipInfo;
    }

    public class PortalItem_Style81 extends PortalItem_BaseStyle {
        public String detailUrl;
        public ArrayList<BookUserReward> bookUserRewardInfo;
    }

    /**
     * Matches FormStyle.STYLE_82, the only constant numbered above 18. subInfo holds
     * SearchClassTagInfo, and bookOtherInfo is a list of plain Strings.
     */
    public class PortalItem_Style82 extends PortalItem_BaseStyle {
        public String href;
        public String img;
        public String title;
        public String introduce;
        public ArrayList<SearchClassTagInfo> subInfo;
        public ArrayList<String> bookOtherInfo;
    }

    /**
     * Read for forms of style 9 (COMMENT). Replies come as PortalItem_Style9_Child in childList
     * and controls as PortalItem_Style7 in controlList.
     */
    public class PortalItem_Style9 extends PortalItem_BaseStyle {
        public String bookHref;
        public String chapterName;
        public String commentID;
        public String commentTitle;
        public String content;
        public int hasUpVote;
        public String headFrameUrl;
        public String href;
        public String img;
        public int imgType;
        public int isClub;
        public int isCommentDetail;
        public int isUp;
        public String isVip;
        public String levelImgUrl;
        public int maxRows;
        public String msgCount;
        public String replyHref;
        public String rewardCoin;
        public String rightInfo;
        public int score;
        public String statInfo;
        public String subTitle;
        public String supportList;
        public String toName;
        public String upCount;
        public String userName;
        public String userNameHref;
        public ArrayList<PortalItem_Style9_Child> childList;
        public ArrayList<PortalItem_Style7> controlList;
    }

    /**
     * Being static and a PortalItem_BaseStyle subclass, it has its own styleId and can be built
     * without a ProtocolData instance.
     */
    public static class PortalItem_Style9_Child extends PortalItem_BaseStyle {
        public String commentID;
        public String content;
        public String href;
        public String replyHref;
        public int score;
        public String toName;
        public String userName;
    }

    public class PositionAd implements Serializable {
        public int showPlace;
        public ArrayList<Ad> ads;
    }

    public class Privilege implements Serializable {
    }

    public class PushMessageResponse extends SuperByteNdData {
        public PushMessageResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * All three fields are Strings, including DefaultMoney and LeastMoney, so the amounts need
     * parsing before any comparison.
     */
    public class QuickRecharge implements Serializable {
        public String Chl;
        public String DefaultMoney;
        public String LeastMoney;
    }

    public class RegPhoneAccountResponse extends SuperByteNdData {
        public RegPhoneAccountResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * clientFrameType can go through NdDataConst.ClientFrameType.toClientFrameType, where 1 gives
     * WEB and every other value CLIENT. The frames themselves come in clientFrame, each with its
     * own tab list.
     */
    public class Response_10011 extends SuperByteNdData {
        public int addToShelfNum;
        public int clientFrameType;
        public String coinShopTitle;
        public int isAutoPandaMulityWML;
        public String overrideHosts;
        public String pandaAndroidPushUrl;
        public String pandaInitAdvUrl;
        public String pandaMulityWMLAutoActionUrl;
        public String pandaMulityWMLAutoUrl;
        public String searchUrl;
        public String signMsg;
        public String signTime;
        public ArrayList<ClientFrame> clientFrame;
        public ArrayList<CpGameInfo> cpGameMap;
        public QuickRecharge quickRecharge;

        public Response_10011(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * pageTotal is an int kept beside chapterList, not derived from it.
     */
    public class Response_1009 extends SuperByteNdData {
        public String bookName;
        public int isFinished;
        public int pageTotal;
        public ArrayList<Response_1009_PandaChapterInfoForBinary> chapterList;
        /** The book's chapter-end ad units and its remove-ads entry. */
        public ArrayList<AdvertiseUnit> adList;
        public DelAdInfo delAdInfo;

        public Response_1009(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * isCharge is an int flag and price an int, while chapterId is a String.
     */
    public class Response_1009_PandaChapterInfoForBinary implements Serializable {
        public String chapterId;
        public String chapterName;
        public String chapterUrl;
        public int isCharge;
        public String itemId;
        public int price;
    }

    public class Response_1012 extends SuperByteNdData {
        public ArrayList<PandaAdvInfo> pandaAdvInfoList;

        public Response_1012(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_1014 extends SuperByteNdData {
        public ArrayList<BookPushInfo> bookPushInfoList;

        public Response_1014(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * adType appears both on the response and on each Response_1019_AdItem.
     */
    public class Response_1019 extends SuperByteNdData {
        public int adType;
        public String gdsId;
        public ArrayList<Response_1019_AdItem> adList;

        public Response_1019(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_1019_AdItem implements Serializable {
        public String adId;
        public int adType;
    }

    public class Response_1023 extends SuperByteNdData {
        public boolean hasRealName;

        public Response_1023(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * giftAmount and moneyAmount are read as given, apart from the item list.
     */
    public class Response_1028 extends SuperByteNdData {
        public int giftAmount;
        public int moneyAmount;
        public ArrayList<Response_1028_Item> items;

        public Response_1028(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_1028_Item implements Serializable {
        public String coinDesc;
        public int paymentType;
        public String time;
        public String title;
    }

    public class Response_1029 extends SuperByteNdData {
        public int bookId;

        public Response_1029(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * In each Response_10301_ChargeItem, money is an int but needMoney a String.
     */
    public class Response_10301 extends SuperByteNdData {
        public String paySource;
        public ArrayList<Response_10301_ChargeItem> chargeItems;

        public Response_10301(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_10301_ChargeItem implements Serializable {
        public int code;
        public String shopItemId;
        public String itemId;
        public int money;
        public String needMoney;
        public int showCorner;
        public String subTitle;
        public String title;
    }

    public class Response_1031 extends SuperByteNdData {
        public ArrayList<Response_1031_Item> items;

        public Response_1031(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_1031_Item implements Serializable {
        public String actionUrl;
        public String buttonText;
        public String icon;
        public boolean isActive;
        public String subTitle;
        public String title;
    }

    /**
     * rewardChapterIds is one String, not a list.
     */
    public class Response_1033 extends SuperByteNdData {
        public String rewardChapterIds;
        public String rewardType;

        public Response_1033(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_105 extends SuperByteNdData {
        public ArrayList<TagItem> tagNameList;

        public Response_105(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Adds no fields beyond SuperByteNdData.
     */
    public class Response_112 extends SuperByteNdData {
        public Response_112(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_112_MulityWMLInfo implements Serializable {
        public String Coin;
        public String Origin_Coin;
        public String TypeNum;
    }

    public class Response_113 extends SuperByteNdData {
        public ArrayList<Response_113_DownItem> DownList;

        public Response_113(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Through IBatchBuyItem, this item's chapter id is its ChapterId field, so it and MultiBuyItem
     * can be handled alike.
     */
    public class Response_113_DownItem implements IBatchBuyItem {
        public String ChapterName;
        public String DownloadUrl;
        public String ChapterId;

        @Override
        public String getChapterId() {
            return ChapterId;
        }
    }

    public class Response_1202 extends SuperByteNdData {
        public String defaultNdaction;

        public Response_1202(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Personal2Activity.showNavigation builds one clickable row per entry of navigations and adds
     * no rows when that list is null. banners is a separate list of Response_1204_Banners.
     */
    public class Response_1204 extends SuperByteNdData {
        public ArrayList<Response_1204_Banners> banners;
        public ArrayList<Response_1204_Navigation> navigations;

        public Response_1204(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_12042 extends SuperByteNdData {
        public ArrayList<KeyValue> datas;

        public Response_12042(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Declares no fields. Personal2Activity checks a banner only for null, to show or hide the
     * banner view, and stores it as that view's tag.
     */
    public class Response_1204_Banners implements Serializable {
    }

    /**
     * ndAction is what a tap on the entry's row hands to executeAction. The entry also goes to the
     * row's NavigationViewHolder with the row index.
     */
    public class Response_1204_Navigation implements Serializable {
        public String imgUrl;
        public int isShowRed;
        public String ndAction;
        public String title;
    }

    /**
     * Pairs the commented books with a UserInfo.
     */
    public class Response_121 extends SuperByteNdData {
        public ArrayList<BookComment_Book> myComent;
        public UserInfo uInfo;

        public Response_121(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_124 extends SuperByteNdData {
        public ArrayList<BookComment_Book> myComent;

        public Response_124(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_130 extends SuperByteNdData {
        public Response_130(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * fileMD5 and picFileMD5 are Strings paired with resourceUrl and picResourceUrl.
     */
    public class Response_1300 extends SuperByteNdData {
        public String fileMD5;
        public String picFileMD5;
        public String picResourceUrl;
        public String resourceUrl;

        public Response_1300(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_1301 extends SuperByteNdData {
        public ArrayList<LangInfo> langInfoList;

        public Response_1301(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_130_BookItem implements Serializable {
        public String bookId;
        public String bookName;
        public String cateName;
        public String coverImg;
        public String intorduce;
        public String star;
    }

    public class Response_20002_AdReadMode implements Serializable {
        public ArrayList<Response_20002_AdUnitItem> unitIds;
    }

    public class Response_20002_AdUnitItem implements Serializable {
        public int adType;
        public String unitId;
    }

    /**
     * Shared by Action_20018_Response and BuyResponse. Its charge fields repeat in each
     * Response_20002_Tab's Response_20002_ThirdPayment, and both end in a list of
     * Response_20002_FootLink.
     */
    public class Response_20002_AmountNotEnough implements Serializable {
        public String charageMoneyTip;
        public String chargeDesc;
        public String chargeTip;
        public String chargeTip2;
        public String chargeUrl;
        public String fewLines;
        public String newShopScreen;
        public String separator;
        public ArrayList<Response_20002_Tab> chargeTabInfo;
        public ArrayList<Response_20002_FootLink> footLinks;
    }

    public class Response_20002_FootLink implements Serializable {
        public String linkUrl;
    }

    public class Response_20002_Tab implements Serializable {
        public String iconBlackUrl;
        public String iconUrl;
        public int type;
        public Response_20002_ThirdPayment thirdPaymentInfo;
    }

    public class Response_20002_ThirdPayment implements Serializable {
        public String charageMoneyTip;
        public String chargeDesc;
        public String chargeTip;
        public String chargeTip2;
        public String chargeUrl;
        public ArrayList<Response_20002_FootLink> footLinks;
    }

    public class Response_30010 extends SuperByteNdData {
        public Response_30010(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_30010_ShopGoodsInfo implements Serializable {
        public boolean isShow;
        public String recommendLink;
        public String recommendName;
        public String recommendSubName;
        public ArrayList<ShopGoods> shopGoodsItem;
    }

    public class Response_3009 extends SuperByteNdData {
        public ArrayList<Response_3009_Item> items;
        /** The ad cell of the shelf grid. */
        public ShelfAdInfo shelfAdInfo;

        public Response_3009(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Each item groups Response_8002_Book entries under its own id, title and link.
     */
    public class Response_3009_Item implements Serializable {
        public String id;
        public String imgUrl;
        public String linkUrl;
        public String title;
        public ArrayList<Response_8002_Book> books;
    }

    public class Response_3011 extends SuperByteNdData {
        public ArrayList<MsgInfo> msgList;

        public Response_3011(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3014 extends SuperByteNdData {
        public String href;
        public String img;

        public Response_3014(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_31002_Item implements Serializable {
        public int pIndex;
    }

    public class Response_33001 extends SuperByteNdData {
        public Response_33001(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_33002 extends SuperByteNdData {
        public String cfgId;

        public Response_33002(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_33002_Book implements Serializable {
        public int bookId;
        public String bookName;
        public String readOnlineUrl;
    }

    /**
     * myJiFen is an int next to two JiFenTaskItem lists and one SignItem.
     */
    public class Response_3503 extends SuperByteNdData {
        public int myJiFen;
        public ArrayList<JiFenTaskItem> baseTaskItems;
        public SignItem signInfo;
        public ArrayList<JiFenTaskItem> taskItems;

        public Response_3503(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3505 extends SuperByteNdData {
        public int jiFen;

        public Response_3505(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3512 extends SuperByteNdData {
        public String awardLogLink;
        public String gotoLink;
        public String id;
        public String rewardString;
        public BookBasicInfo bookInfo;

        public Response_3512(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Shares SignItem with Response_3503 and adds AdInfo and Book lists.
     */
    public class Response_3525 extends SuperByteNdData {
        public ArrayList<AdInfo> adInfos;
        public ArrayList<Book> books;
        public SignItem signInfo;

        public Response_3525(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3701 extends SuperByteNdData {
        public ArrayList<ChargeItem_3701> items;

        public Response_3701(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3703 extends SuperByteNdData {
        public ArrayList<ChargeItem_3703> items;

        public Response_3703(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * paySource sits beside three lists: ChargeBonus, ChargeItem_3707 and ThirdPayInfo.
     * ThirdPayInfo.minMoney is a long, like the item prices.
     */
    public class Response_3707 extends SuperByteNdData {
        public String paySource;
        public ArrayList<ChargeBonus> chargeBonusList;
        public ArrayList<ChargeItem_3707> items;
        public ArrayList<ThirdPayInfo> payInfoList;

        public Response_3707(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * leftTicketReturn and rightTicketReturn hold the same four String fields. seconds is a long.
     */
    public class Response_3709 extends SuperByteNdData {
        public String paySource;
        public String remark;
        public long seconds;
        public String subTitle;
        public int ticketId;
        public String title;
        public int type;
        public TicketReturn leftTicketReturn;
        public TicketReturn rightTicketReturn;

        public Response_3709(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3903 extends SuperByteNdData {
        public ArrayList<BookPushList> bookPushShelf;

        public Response_3903(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_3907 extends SuperByteNdData {
        public String btnName;
        public String imgUrl;
        public boolean isShow;
        public String ndAction;
        public String subTitle;
        public int taskId;
        public String title;

        public Response_3907(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * The plainest form response: only a PortalForm list.
     */
    public class Response_4000 extends SuperByteNdData {
        public ArrayList<PortalForm> formList;

        public Response_4000(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40006 extends SuperByteNdData {
        public String msg;
        public ArrayList<PortalForm> formList;
        public HeroList heroList;

        public Response_40006(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40010 extends SuperByteNdData {
        public int coin;
        public String uImg;
        public ArrayList<RewardItem> rewards;

        public Response_40010(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40021 extends SuperByteNdData {
        public String tabButtonAction;
        public String tabButtonCaption;
        public ArrayList<GiftUserItem> items;

        public Response_40021(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Shares Response_40026_BookInfo with Response_400261, which carries only the books list.
     * isChangeBook is an int and firstShare a boolean.
     */
    public class Response_40026 extends SuperByteNdData {
        public String commentAction;
        public String endingDesc;
        public boolean firstShare;
        public String giftAction;
        public String hint;
        public int isChangeBook;
        public String rewardAction;
        public int style;
        public String unReadNum;
        public ArrayList<Response_40026_AdInfo> ads;
        public ArrayList<Response_40026_BookInfo> books;

        public Response_40026(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_400261 extends SuperByteNdData {
        public ArrayList<Response_40026_BookInfo> books;

        public Response_400261(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40026_AdInfo implements Serializable {
        public String imgUrl;
        public String jumpUrl;
    }

    /**
     * isFull is a String while bookId is an int.
     */
    public class Response_40026_BookInfo implements Serializable {
        public int bookId;
        public String bookName;
        public String cName;
        public String chapterName;
        public String extMsg;
        public String firstChapterUrl;
        public String imgUrl;
        public String introduce;
        public String isFull;
        public String readOnlineHref;
    }

    public class Response_40032 extends SuperByteNdData {
        public String downloadUrl;
        public String msg;
        public int newCoin;
        public int type;
        public BookBasicInfo bookInfo;

        public Response_40032(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40048 extends SuperByteNdData {
        public String awardLog;
        public boolean canLottery;
        public ArrayList<Response_40048_Items> items;

        public Response_40048(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40048_Items implements Serializable {
        public String imgSrc;
        public String lotteryId;
    }

    public class Response_40054 extends SuperByteNdData {
        public ArrayList<Response_8002_Book> items;

        public Response_40054(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Has the same tab caption and action fields as Response_40021, with Response_40064_Item rows
     * in place of GiftUserItem.
     */
    public class Response_40064 extends SuperByteNdData {
        public String tabButtonAction;
        public String tabButtonCaption;
        public ArrayList<Response_40064_Item> items;

        public Response_40064(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_40064_Item implements Serializable {
        public String giftImg;
        public String headFrameUrl;
        public String img;
        public int isVip;
        public String levelImgUrl;
        public String rewardCoin;
        public String statInfo;
        public String userName;
        public String userNameHref;
    }

    /**
     * vipRechargeWay nests VipRechargeWayCfg entries whose codes are boxed Integers.
     */
    public class Response_40071 extends SuperByteNdData {
        public ArrayList<MoneyItem> listMoney;
        public VipRechargeWay vipRechargeWay;

        public Response_40071(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_50037 extends SuperByteNdData {
        public int maxId;
        public ArrayList<Response_50037_TicketItem> items;

        public Response_50037(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * money is a String and needCharge an int.
     */
    public class Response_50037_TicketItem implements Serializable {
        public String couponExtIcon;
        public String couponRemark;
        public String desc;
        public String endTime;
        public String expireTime;
        public String extText;
        public int iD;
        public String money;
        public String name;
        public int needCharge;
    }

    public class Response_5210 extends SuperByteNdData {
        public Video3TaskInfo video3TaskInfo;

        public Response_5210(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_601 extends SuperByteNdData {
        public boolean isHideGoogle;

        public Response_601(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_6011 extends SuperByteNdData {
        public String vipDeviceGuid;
        public ArrayList<Response_6011_Item> items;

        public Response_6011(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_6011_Item implements Serializable {
        public String deviceGuid;
        public String deviceName;
        public boolean isBlock;
        public String lastLoginTime;
        public int mt;
    }

    public class Response_6660 extends SuperByteNdData {
        public String commentCount;
        public boolean isAuthor;

        public Response_6660(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Each Response_6799_Form carries DataItemList rows, and pagination reuses
     * BaseNdData.Pagination.
     */
    public class Response_6799 extends SuperByteNdData {
        public String replyNum;
        public String title;
        public ArrayList<Response_6799_Form> commentDataList;
        public BaseNdData.Pagination pagination;

        public Response_6799(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_6799_Form implements Serializable {
        public ArrayList<DataItemList> dataItemList;
    }

    /**
     * Has the same formList and HeroList pair as Response_40006, plus two action counts.
     */
    public class Response_7001 extends SuperByteNdData {
        public int actionNewCount;
        public int actionNewStatus;
        public String message;
        public ArrayList<PortalForm> formList;
        public HeroList heroList;

        public Response_7001(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * actionNewCountString is a String, while Response_7001 keeps actionNewCount as an int.
     */
    public class Response_7701 extends SuperByteNdData {
        public String actionNewCountString;
        public String message;

        public Response_7701(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * data is a byte array field of its own, separate from the bytes given to the constructor.
     * unReadReply nests Response_8001_MyReplyInfo.
     */
    public class Response_8001 extends SuperByteNdData {
        public String buttonAction;
        public byte[] data;
        public boolean firstShare;
        public String focusFormName;
        public int headButton;
        public String title;
        public ArrayList<PortalForm> formList;
        public Response_8001_MyReplyInfo unReadReply;

        public Response_8001(byte[] bytes) {
            super(bytes);
        }
    }

    public class Response_8001_MyReplyInfo implements Serializable {
        public String actionUrl;
        public String message;
        public String replyerHead;
    }

    /**
     * The book element shared by BuyFullBookResponse, Response_3009_Item and Response_40054.
     * bookId is a String here.
     */
    public class Response_8002_Book implements Serializable {
        public String authComment;
        public String bookId;
        public String bookName;
        public String imgUrl;
        public String readOnlineHref;
    }

    /**
     * A whole response holding one book, with bookId as an int, unlike the String bookId of
     * Response_8002_Book.
     */
    public class Response_8004_Book extends SuperByteNdData {
        public int bookId;
        public String bookName;
        public String readOnlineHref;

        public Response_8004_Book(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * isSortAsc is an int flag, and controls reuses PortalItem_Style7.
     */
    public class Response_9002 extends SuperByteNdData {
        public int isSortAsc;
        public ArrayList<PortalItem_Style7> controls;
        public ArrayList<PortalForm> formList;

        public Response_9002(byte[] bytes) {
            super(bytes);
        }
    }

    public class RewardItem implements Serializable {
        public int reward;
        public int ticket;
    }

    public class SearchClassTagInfo implements Serializable {
        public String icon;
        public String name_;
    }

    /**
     * Nested as GetUserInfoResponse.searchEndEnter.
     */
    public class SearchEndEnter implements Serializable {
        public String iconUrl;
        public String ndAction;
    }

    public class SendMessageResponse extends SuperByteNdData {
        public String ts;
        public long ts2;
        public MsgInfo autoReplyMsg;

        public SendMessageResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Held by Response_3009.shelfAdInfo. Its ad units come as AdmobAdDto, and everyNum and
     * positionIndex are ints read as given.
     */
    public class ShelfAdInfo implements Serializable {
        public String delAdUrl;
        public int everyNum;
        public int id;
        public boolean isShowDelAd;
        public int positionIndex;
        public ArrayList<AdmobAdDto> admobAdList;
    }

    /**
     * goodsPrice is a String and recommendId an int.
     */
    public class ShopGoods implements Serializable {
        public String goodsGift;
        public String goodsImgUrl;
        public String goodsName;
        public String goodsPrice;
        public String labelImgUrl;
        public String newGoodsId;
        public String platform;
        public int recommendId;
    }

    public class SignItem implements Serializable {
        public boolean isSigned;
        public boolean isTaskFinish;
        public int num;
    }

    public class Style66Item implements Serializable {
        public String tagColor;
        public String tagLink;
        public String tagName;
        public String tagTextColor;
    }

    /**
     * Declares no fields. PortalItem_Style107 and PortalItem_Style118 hold lists of it.
     */
    public class Tag implements Serializable {
    }

    public class TagItem implements Serializable {
        public String tagAction;
        public String tagColor;
        public String tagName;
    }

    public class ThirdPayInfo implements Serializable {
        public int code;
        public String imgUrl;
        public String imgUrlBlack;
        public long minMoney;
        public String pmId;
        public String thirdPaymentUrl;
        public String tip;
    }

    public class TicketReturn implements Serializable {
        public String baseNum;
        public String extNum;
        public String extTitle;
        public String title;
    }

    /**
     * topics is a list of plain Strings.
     */
    public class TopicQuickResponse extends SuperByteNdData {
        public ArrayList<String> topics;

        public TopicQuickResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * UserAssetAdapter tags each of its cells with one of these under R.id.style_click_wrap_data.
     */
    public class UserAssetItem implements Serializable {
        public String url;
    }

    public class UserGiftInfo implements Serializable {
        public String img;
        public int num;
    }

    /**
     * Nested as Response_121.uInfo. isVip, vipLv and sex are ints.
     */
    public class UserInfo implements Serializable {
        public String expImg;
        public String headFrameUrl;
        public String headImg;
        public String introduction;
        public boolean isFollow;
        public boolean isMyself;
        public int isVip;
        public String nick;
        public int sex;
        public int vipLv;
    }

    public class UserSignResponse extends SuperByteNdData {
        public UserSignResponse(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * id is a String here, while JiFenTaskItem keeps its id as an int.
     */
    public class Video3TaskDetail implements Serializable {
        public int getJiFen;
        public boolean hasFinished;
        public boolean hasGetReward;
        public String id;
    }

    /**
     * progress and progressAll are separate ints, not computed here. taskItemList holds
     * Video3TaskDetail.
     */
    public class Video3TaskInfo implements Serializable {
        public int balanceGift;
        public int balanceJiFen;
        public int balanceMoney;
        public String description;
        public String link;
        public int progress;
        public int progressAll;
        public String readTaskRule;
        public String title;
        public ArrayList<Video3TaskDetail> taskItemList;
    }

    public class VipLabelInfo implements Serializable {
        public boolean isVip;
        public String ndaction;
        public String subTitle;
        public String title;
    }

    public class VipRechargeWay implements Serializable {
        public ArrayList<VipRechargeWayCfg> cfgs;
    }

    /**
     * codes is a list of boxed Integers, so unboxing a null entry throws NullPointerException.
     */
    public class VipRechargeWayCfg implements Serializable {
        public int type;
        public ArrayList<Integer> codes;
    }

    public class WelcomeWordResponse extends SuperByteNdData {
        public String customerServiceWord;
        public boolean isOnCustomerService;
        public String word;

        public WelcomeWordResponse(byte[] bytes) {
            super(bytes);
        }
    }
}
