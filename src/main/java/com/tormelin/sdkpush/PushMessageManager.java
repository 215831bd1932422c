/*
 * Turns incoming push messages into stored private messages, system notifications and chapter
 * preloads. Messages arrive as MsgInfo objects through onMessageReceived, through batches fetched
 * by pullMessages, or after parsing JSON or a Bundle. processMessage picks a branch from the
 * message type and the prefix of its act string. Private messages go through
 * saveAndNotifyPrivateMsg, which writes them to a database and may post a notification. System
 * messages with an act get a target Intent from buildIntent and are posted through
 * postNotificationWithBadge. One shared instance holds the application context, the registered
 * receivers, an unread listener and the isPulling flag.
 */
package com.tormelin.sdkpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.offline.PushBookInfo;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BookParser;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.frameutil.JsonBundleUtil;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.libutil.ThreadPools;
import com.tormelin.mainutil.BadgeUtil;
import com.tormelin.mainutil.mutil.NotificationUtil;
import com.tormelin.mainutil.tutil.AppUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionBase;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.PrivateMessageObservable;
import com.tormelin.zone.push.ChapterPushBroadcastReceiver;
import com.tormelin.zone.push.PushManager;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    /**
     * Id handed to the unread listener each time a private message for the current user is stored.
     */
    public static final int UNREAD_BADGE_ID = 9999;
    private static final String TAG = "PushMng";
    /**
     * All system notifications share one id and all private ones share another, so a new post
     * replaces the previous one of the same kind.
     */
    public static final int NOTIFY_ID_SYSTEM = com.tormelin.AppConfig.sdkPushMessageId;
    public static final int NOTIFY_ID_PRIVATE = com.tormelin.AppConfig.sdkPushNotifyId;
    /**
     * Values of MsgInfo.type. A type 9 message after login only triggers a server pull and is not
     * shown itself.
     */
    public static final int TYPE_SYSTEM_MSG = 0;
    public static final int TYPE_PRIVATE_MSG = 1;
    public static final int TYPE_PULL_TRIGGER = 9;
    public static final int PULL_TIMEOUT_MS = 20000;

    /**
     * Cleared when a pull ends through the synchronous path, onPulled or onError.
     */
    public boolean isPulling = false;
    /**
     * Application context used for intents, strings and notifications. setActivity can replace it.
     */
    private Context appContext;
    /**
     * Optional. It is told about each stored private message addressed to the current user or to
     * no one (touid 0).
     */
    private HeadGridLinearLayout.MessageListener unreadListener = null;
    private static PushMessageManager instance;
    /**
     * dispatchToReceivers notifies these in insertion order. Duplicates are kept, and null entries
     * are skipped at dispatch.
     */
    private ArrayList<MessageReceiver> receivers = new ArrayList<MessageReceiver>();

    /**
     * Action strings start with this prefix. buildIntent treats acts without it as web URLs.
     */
    private static final String ACTION_PREFIX = "ndaction:";
    private static final String ACTION_READ_MSG = ACTION_PREFIX + "readmsg";
    private static final String ACTION_READ_BYTE = ACTION_PREFIX + "readbyte";
    private static final String ACTION_READ_ONLINE = ACTION_PREFIX + "readonline";
    private static final String ACTION_TO_VOICE_PLAYER = ACTION_PREFIX + "tovoiceplayer";


    /**
     * Only the application context is kept, so a passed Activity is not retained. A null context
     * leaves appContext null until setActivity is called.
     */
    private PushMessageManager(Context applicationContext) {
        if (applicationContext != null)
            appContext = applicationContext.getApplicationContext();
    }

    /**
     * Only type "1" yields an intent, which opens RealVoiceActivity with the voice id. Any other
     * type, including "2", returns null.
     */
    private Intent createVoiceIntent(String id, String type, String imgUrl) {
        Intent intent = null;
        if (TextUtils.equals(type, "1")) {
            intent = new Intent(appContext, RealVoiceActivity.class);
            intent.putExtra(RealVoiceActivity.EXTRA_VOICE_ID, id);
        } else if (TextUtils.equals(type, "2")) {
        }
        return intent;
    }

    /**
     * Removes the first anchor tag but keeps its link text. For "Hi <a href=(x)>Link</a>!" the
     * anchor "<a href=(x)>Link</a>" has ")>" at index 10; the text after it, minus "</a>", is
     * "Link", giving "Hi Link!".
     */
    private String stripAnchorTags(String msg) {
        if (TextUtils.isEmpty(msg)) return msg;
        int startIdx = msg.indexOf("<a href=");
        if (startIdx < 0) return msg;
        // Without a closing tag the end index becomes -1 + 4 = 3. The substring then either
        // throws, which is caught, or yields text without ")>", so msg comes back unchanged.
        try {
            String anchorString = msg.substring(startIdx, msg.indexOf("</a>", startIdx) + 4);
            int endIdx = anchorString.indexOf(")>");
            if (endIdx > 0)
                msg = msg.replace(anchorString, anchorString.substring(endIdx + 2).replace("</a>", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Stores a private message and may notify about it; newSendikTitle becomes the notification
     * text. An exception anywhere, such as a null msg, is printed and the rest of the handling is
     * skipped.
     */
    private void saveAndNotifyPrivateMsg(ProtocolData.MsgInfo info, boolean afterLogin, String newSendikTitle) {
        try {
            // Plus signs are stored as %20, so "a+b" is saved as "a%20b".
            info.msg = info.msg.replace("+", "%20");
            long uid = 0;
            // If the session lookup fails, uid stays 0, and only messages with touid 0 count as
            // addressed to the current user.
            try {
                uid = (SessionManager.getInstance().getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues values = buildMsgValues(info);
            // Messages for the logged-in user, or for no specific user (touid 0), go to the main
            // store and bump the unread badge. Messages for other users are filed per recipient.
            if (info.touid == uid || info.touid == 0) {
                DatabaseManager.getInstance().addRecvMessage(values, afterLogin);
                if (unreadListener != null) {
                    unreadListener.onNewMessage(UNREAD_BADGE_ID);
                }

                if (!TextUtils.isEmpty(info.act) && info.act.startsWith(ACTION_READ_BYTE)) {
                    // dispatchToReceivers returns true whenever the debuggable or online flag is
                    // set, even with no receivers registered; in that case no notification is
                    // posted. Otherwise a notification is posted only after login.
                    if (!dispatchToReceivers(appContext, info, afterLogin) && afterLogin) {
                        Intent intent = buildIntent(info);
                        postNotificationWithBadge(NOTIFY_ID_PRIVATE, appContext, appContext.getString(R.string.app_name),
                                appContext.getResources().getString(R.string.note_have_a_msg_from) + values.getAsString("nick_name")
                                        + appContext.getResources().getString(R.string.note_private_msg), newSendikTitle, 0, R.drawable.icon, intent, info.getBadgeCount());
                    }
                } else {
                    // In test mode the act goes to PrivateMessageObservable instead of to
                    // receivers or a notification.
                    if (ApplicationInit.isTestMode) {
                        PrivateMessageObservable.getInstance().notifyReadMsg(info.act);
                    } else {
                        if (!dispatchToReceivers(appContext, info, afterLogin) && afterLogin) {
                            Intent intent = buildIntent(info);
                            postNotificationWithBadge(NOTIFY_ID_PRIVATE, appContext, appContext.getString(R.string.app_name),
                                    appContext.getResources().getString(R.string.note_have_a_msg_from) + info.nick
                                            + appContext.getResources().getString(R.string.note_private_msg), newSendikTitle, 0, R.drawable.icon, intent, info.getBadgeCount());
                        }
                    }
                }

            } else if (TextUtils.isEmpty(info.act) || info.act.startsWith(ACTION_READ_MSG)) {
                // A message for another user is kept in a helper keyed by that user's id, but only
                // when the act is empty or a readmsg action. The helper is closed right after the
                // insert.
                MessageMetaDBHelper dbhelper = new MessageMetaDBHelper(info.touid + "");

                dbhelper.addRecvMessage(values, afterLogin);
                dbhelper.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps MsgInfo to the message table columns. Fixed flags mark the row as sent, not a reply,
     * unread and without a shown time. ts_long holds ts parsed with MESSAGE_TIME_FORMAT, and ts1
     * holds ts2.
     */
    private ContentValues buildMsgValues(ProtocolData.MsgInfo info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.uid);
        values.put("nick_name", info.nick);
        values.put("head_url", info.head);
        values.put("msg", info.msg);
        values.put("ts", info.ts);
        values.put("msgid_s", info.msgid);
        values.put("type", info.type);
        values.put("act", info.act);
        values.put("send_success", true);
        values.put("is_reply", false);
        values.put("show_time", false);
        values.put("is_read", false);
        values.put("type", info.type);
        values.put("act", info.act);
        values.put("ts_long", AppUtil.parseTimeMillis(info.ts, MessageMetaDBHelper.MESSAGE_TIME_FORMAT));
        values.put("ts1", info.ts2);
        values.put("isVip", info.isvip);
        values.put("headframeurl", info.headFrameUrl);
        return values;
    }

    /**
     * Reverses toBundle: rebuilds the JSON from the bundle. Returns null when parsing fails or
     * msgid is missing or 0.
     */
    public static ProtocolData.MsgInfo parseMsgInfoFromBundle(Bundle bundle) {
        String json = JsonBundleUtil.fromBundle(bundle);
        ProtocolData.MsgInfo info = parseMsgInfo(json);
        if (info == null || info.msgid == 0) return null;
        return info;
    }

    /**
     * Missing keys fall back to JSONObject defaults, 0 for numbers and an empty string for text,
     * so act is never null on this path. Only invalid JSON, which the constructor rejects before
     * info is created, yields null.
     */
    public static ProtocolData.MsgInfo parseMsgInfo(String json) {
        if (json == null) return null;

        ProtocolData.MsgInfo info = null;
        try {
            JSONObject o = new JSONObject(json);
            // MsgInfo is an inner class, so it is created through the ProtocolData singleton.
            info = ProtocolData.getInstance().new MsgInfo();
            info.msgid = o.optLong("msgid");
            info.uid = o.optLong("uid");
            info.touid = o.optLong("touid");
            info.nick = o.optString("nick");
            info.head = o.optString("head");
            info.msg = o.optString("msg");
            info.ts = o.optString("ts");
            info.type = o.optInt("type");
            info.act = o.optString("act");
            info.ts2 = o.optLong("ts2");
            info.source = o.optInt("source");
            info.isvip = o.optInt("isvip");
            info.badge = o.optString("badge", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Serializes info with fastjson and wraps the JSON through JsonBundleUtil.
     * parseMsgInfoFromBundle reverses this.
     */
    public static final Bundle toBundle(ProtocolData.MsgInfo info) {
        String json = JSON.toJSONString(info);
        return JsonBundleUtil.toBundle(json);
    }

    /**
     * Creates the shared instance lazily on the first call. Later calls ignore their context; only
     * setActivity can change it.
     */
    public static PushMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    /**
     * The result does not depend on how many receivers ran. When isDebuggable or isOnline is set,
     * each non-null receiver is called in order and true is returned. Otherwise none is called and
     * false is returned.
     */
    private boolean dispatchToReceivers(Context context, ProtocolData.MsgInfo info, boolean afterLogin) {
        boolean handled = ApplicationInit.isDebuggable || ApplicationInit.isOnline;
        if (handled) {
            if (receivers != null) {
                for (MessageReceiver receiver : receivers) {
                    if (receiver == null) continue;
                    receiver.onNewMessageReceive(info, afterLogin);
                }
            }
        }
        return handled;
    }

    /**
     * Same as postNotificationWithBadge with a badge count of 0, so no number or badge is applied.
     */
    private void postNotification(int id, Context context, String tickerString, String title, String content, int requestCode, int iconId, Intent intent) {
        postNotificationWithBadge(id, context, tickerString, title, content, requestCode, iconId, intent, 0);
    }

    /**
     * 发送通知
     *
     * @param id
     * @param context
     * @param tickerString 通知头
     * @param title        标题
     * @param content      内容
     * @param requestCode
     * @param iconId
     * @param intent
     * @param badgeCount   未读消息数量，0表示忽略
     */
    private void postNotificationWithBadge(int id, Context context, String tickerString, String title, String content, int requestCode, int iconId, Intent intent, int badgeCount) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationUtil.createBuilder(context);
        builder.setSmallIcon(iconId);
        builder.setTicker(tickerString);
        builder.setShowWhen(true).setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);

        // The intent must not be null. Its flags are overwritten here, replacing any set by
        // buildIntent, so the target activity is reused from the top of its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The requestCode argument is replaced by the current time in milliseconds cast to int.
        // Successive notifications therefore get different pending intents, and
        // FLAG_UPDATE_CURRENT does not rewrite an older one's extras.
        requestCode = (int) System.currentTimeMillis();

        // Sensors Analytics SDK hooks wrap PendingIntent creation and the notify call, so clicks
        // and posts are tracked.
        PushAutoTrackHelper.hookIntentGetActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // A positive count sets the notification number and a small badge icon. A count of 0 or
        // below leaves both unset.
        if (badgeCount > 0) {
            builder.setNumber(badgeCount).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        }

        Notification notification = builder.build();
        // Auto-cancel dismisses the notification on tap. defaults is assigned rather than OR-ed,
        // so only the default sound applies.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        // The launcher badge is set only for a positive count and is applied together with the
        // built notification.
        if (badgeCount > 0)
            BadgeUtil.applyBadge(badgeCount, context, notification);

        // Posting under a fixed id replaces any earlier notification with that id.
        notificationManager.notify(id, notification);
        PushAutoTrackHelper.onNotify(notificationManager, id, notification);
    }

    /** The home screen binds itself on start; only its application context is kept. */
    public void setActivity(Activity activity) {
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    /**
     * There is no check for duplicates or null, so a receiver added twice is called twice.
     */
    public void addReceiver(MessageReceiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Removes one occurrence, matched with equals.
     */
    public void removeReceiver(MessageReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Entry point for a live push. It is treated as after login, so notifications and pull
     * triggers are active.
     */
    public void onMessageReceived(ProtocolData.MsgInfo info, String title) {
        processMessage(info, true, title);
    }

    /**
     * Chooses a branch from type and act. With afterLogin false, as for pulled messages, the pull
     * trigger is skipped, and so are notifications for plain, readbyte and readonline system
     * messages. Voice-player and web-URL acts still post.
     */
    public void processMessage(ProtocolData.MsgInfo info, boolean afterLogin, String title) {
        Objects.toString(info);
        // Pulled messages are processed with afterLogin false, so a type 9 message inside a pulled
        // batch never starts another pull.
        if (afterLogin && TYPE_PULL_TRIGGER == info.type) {
            pullMessages();
            return;
        }
        // For type 0 the act must be non-null here. A system message whose act starts with
        // "ndaction:readonline" keeps info.msg as its text and may use title as its heading. Any
        // other message shows title as text if given, else msg with its first anchor stripped.
        boolean isReplaceTitle = (info.type == TYPE_SYSTEM_MSG)
                && (info.act.startsWith(ACTION_READ_ONLINE)
                || info.act.startsWith(ACTION_TO_VOICE_PLAYER));

        String content;
        if (!isReplaceTitle) {
            if (TextUtils.isEmpty(title)) {
                content = stripAnchorTags(info.msg);
            } else {
                content = title;
            }
        } else {
            content = info.msg;
        }
        // Type 1, or any message whose act is a readmsg action, is handled as a private message
        // whatever its type.
        if (TYPE_PRIVATE_MSG == info.type
                || (!StringUtil.isEmpty(info.act) && info.act.startsWith(ACTION_READ_MSG))) {// 私信
            saveAndNotifyPrivateMsg(info, afterLogin, content);
        } else {
            // Non-private messages of any type other than 0 end here with no effect.
            if (info.type == TYPE_SYSTEM_MSG) {
                if (TextUtils.isEmpty(info.act)) {
                    if (afterLogin) {// 系统通知, 无行为
                        // A system message with no act opens the guide activity with the whole
                        // message attached as a bundle.
                        Intent intent = new Intent(appContext, GuideActivity.class);
                        intent.putExtras(toBundle(info));
                        postNotificationWithBadge(NOTIFY_ID_SYSTEM, appContext, appContext.getString(R.string.app_name),
                                appContext.getResources().getString(R.string.note_have_a_msg), content, 0, R.drawable.icon, intent, info.getBadgeCount());
                    }
                } else {// 带有行为的系统通知
                    if (info.act.startsWith(ACTION_READ_BYTE)) {
                        if (afterLogin) {
                            Intent intent = buildIntent(info);
                            postNotificationWithBadge(NOTIFY_ID_SYSTEM, appContext, appContext.getString(R.string.app_name),
                                    appContext.getResources().getString(R.string.note_have_a_msg), content, 0, R.drawable.icon, intent, info.getBadgeCount());
                        }
                    } else if (info.act.startsWith(ACTION_READ_ONLINE)) {
                        // The book is parsed from the URL inside the readonline act. Its id, name
                        // and chapter state are used below.
                        NdActionBase.NdActionUrl nav = NdActionBase.NdActionUrl.parse(info.act);
                        Book book = BookParser.parseBook(nav.getUrl());//通过url解析
                        if (afterLogin) {
                            Intent intent = buildIntent(info);
                            // A non-empty title replaces the generic heading.
                            postNotificationWithBadge(NOTIFY_ID_SYSTEM, appContext, appContext.getString(R.string.app_name),
                                    TextUtils.isEmpty(title) ? appContext.getResources().getString(R.string.note_have_a_msg) : title, content, 0, R.drawable.icon, intent, info.getBadgeCount());
                        }
                        if (afterLogin) {
                            // Chapter preloading applies only to books with stored push info.
                            // Without it, processing stops here.
                            PushBookInfo item = PushManager.getPushBookInfo(book.getId());

                            if (item == null) return;

                            int oldTopValue = ChapterPushBroadcastReceiver.getLastReadChapter(book);
                            // newLastIdx - 1 is the index of the newest pushed chapter. With
                            // chapterCount 250 and chapterOffset 50, newLastIdx is 200 and the
                            // index is 199.
                            int newLastIdx = item.chapterCount - item.chapterOffset;
                            // If the last read chapter is below that index, the reader is behind
                            // and no chapter is marked for push. Otherwise the newest chapter is
                            // marked only if it can be read, and is flagged missing if not.
                            if (oldTopValue < newLastIdx - 1) {
                                item.pushChapterIndex = -1;
                            } else {
                                boolean canRead = ChapterPushBroadcastReceiver.isChapterAvailable(book, newLastIdx - 1);
                                if (!canRead) {
                                    item.pushChapterIndex = -1;
                                    item.chapterMissing = true;
                                } else {
                                    item.pushChapterIndex = newLastIdx - 1;
                                }
                            }
                            // page of 100 chapters that holds the newest chapter
                            int position = (newLastIdx - 1) / 100 + 1;
                            // On a worker thread the loading runs inline. On the main thread it
                            // moves to the thread pool, and both paths do the same work.
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                if (position == -1) return;
                                ChapterLoader loader = new ChapterLoader();
                                String bookName = book.getBookName();
                                String actionString = info.act;
                                // Loads the page holding the newest chapter, passing the URL taken
                                // from the act.
                                loader.loadChapters(item.bookId, item.siteId, bookName, position, 100, true,
                                        AppUtil.extractNdactionUrl(actionString),
                                        "PUSH"
                                );

                                // Also loads the next page if the book has more. With chapterCount
                                // 250 the last page is 249 / 100 + 1 = 3, so when the current page
                                // is 2, page 3 is loaded too.
                                if ((item.chapterCount - 1) / 100 + 1 > position) {
                                    loader.loadChapters(item.bookId, item.siteId, bookName, position + 1, 100, true, null, "PUSH");
                                }
                                // Records chapterCount - 1 as the book's last chapter.
                                PushManager.updateLastChapter(item.bookId, item.chapterCount - 1);
                            } else {
                                // Arguments are passed to executeOnExecutor in the order item,
                                // page size, page, message, book. Each one is type-checked on the
                                // pool thread.
                                new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] params) {
                                        PushBookInfo item = params[0] instanceof PushBookInfo ? (PushBookInfo) params[0] : null;
                                        int count = params[1] instanceof Integer ? (Integer) params[1] : -1;
                                        int position = params[2] instanceof Integer ? (Integer) params[2] : -1;
                                        ProtocolData.MsgInfo info = params[3] instanceof ProtocolData.MsgInfo ? (ProtocolData.MsgInfo) params[3] : null;
                                        Book book = params[4] instanceof Book ? (Book) params[4] : null;
                                        // A missing item, or a page or count of -1, ends the task
                                        // without loading. A missing book or message falls back to
                                        // empty strings.
                                        if (item == null || position == -1 || count == -1)
                                            return null;
                                        ChapterLoader loader = new ChapterLoader();
                                        String bookName = book == null ? "" : book.getBookName();
                                        String actionString = info == null ? "" : info.act;
                                        loader.loadChapters(item.bookId, item.siteId, bookName, position, count, true,
                                                AppUtil.extractNdactionUrl(actionString), "PUSH"
                                        );
                                        if ((item.chapterCount - 1) / count + 1 > position) {
                                            loader.loadChapters(item.bookId, item.siteId, bookName, position + 1, count, true, null, "PUSH");
                                        }
                                        PushManager.updateLastChapter(item.bookId, item.chapterCount - 1);
                                        return null;
                                    }
                                }.executeOnExecutor(ThreadPools.THREAD_POOL, item, 100, position, info, book);
                            }
                        }
                    } else if (info.act.startsWith(ACTION_TO_VOICE_PLAYER)) {
                        // Only voice type "1" yields an intent. For other types nothing is posted.
                        Intent intent = buildIntent(info);
                        if (intent != null)
                        postNotificationWithBadge(NOTIFY_ID_SYSTEM, appContext, appContext.getString(R.string.app_name),
                                TextUtils.isEmpty(title) ? appContext.getResources().getString(R.string.note_have_a_msg) : title, content, 0, R.drawable.icon, intent, info.getBadgeCount());
                    } else {
                        // Acts that are not ndaction URLs open as web pages. Unrecognised ndaction
                        // acts produce no notification.
                        if (!info.act.startsWith(ACTION_PREFIX)) {
                            Intent intent = buildIntent(info);
                            postNotificationWithBadge(NOTIFY_ID_SYSTEM, appContext, appContext.getString(R.string.app_name),
                                    appContext.getResources().getString(R.string.note_have_a_msg), content, 0, R.drawable.icon, intent, info.getBadgeCount());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null message or an empty act. Otherwise the act prefix picks the target:
     * readmsg opens the private chat, the voice player act opens the voice screen, other ndaction
     * acts open the guide, and anything else opens the in-app browser.
     */
    public Intent buildIntent(ProtocolData.MsgInfo info) {
        Bundle bundle = new Bundle();
        Intent intent = null;
        if (info == null) {
            return null;
        } else if (StringUtil.isEmpty(info.act)) {
            return null;
        }
        ContentValues values = buildMsgValues(info);
        if (info.act.startsWith(ACTION_READ_MSG)) {
            intent = new Intent();
            // The chat screen gets the sender from the column values built above. A missing isVip
            // becomes 0.
            MessageMetaData.Entry userInfo1 = new MessageMetaData.Entry();
            userInfo1.uid = values.getAsString("uid");
            userInfo1.isVip = values.getAsInteger("isVip") == null ? 0 : values.getAsInteger("isVip");
            userInfo1.headFrameUrl = values.getAsString("headframeurl");
            userInfo1.headUrl = values.getAsString("head_url");
            userInfo1.nickName = values.getAsString("nick_name");
            intent.putExtra("message_user", userInfo1);
            // A time-based action makes each intent distinct, so pending intents for different
            // messages are not merged.
            intent.setAction("" + System.currentTimeMillis());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(appContext, SamsDetailActivity.class);
            intent.putExtra("isFromRabbitMq", true);
        } else if (info.act.startsWith(ACTION_TO_VOICE_PLAYER)) {
            NdActionBase.NdActionUrl nav = NdActionBase.NdActionUrl.parse(info.act);
            String url = nav.getUrl();
            Uri queryUri;
            // A bare query string is placed behind a fixed http base so Uri can read its id, type
            // and imgurl parameters.
            if (URLUtil.isNetworkUrl(url)) {
                queryUri = Uri.parse(url);
            } else {
                queryUri = Uri.parse("http://www.baidu.com?" + url);
            }
            String id = queryUri.getQueryParameter("id");
            String type = queryUri.getQueryParameter("type");
            String img = queryUri.getQueryParameter("imgurl");
            intent = createVoiceIntent(id, type, img);
        } else if (info.act.startsWith(ACTION_PREFIX)) {
            intent = new Intent(appContext, GuideActivity.class);
            intent.putExtras(toBundle(info));
        } else {
            // The act is the page URL. NetWriter adds base parameters and is told whether the URL
            // already has a query.
            bundle.putString("code_visit_url",
                    NetWriter.addBaseParatoUrl(info.act, info.act.contains("?"))
            );
            intent = new Intent(appContext, ShowInfoBrowserActivity.class);
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * 收到触发消息后直接拉取消息
     */
    public void pullMessages() {
        try {
            // Fetches pending messages with request 3011. Each one is run through processMessage
            // with afterLogin false and an empty title.
            String url = new NetWriter().url(3011);
            DataRequestManager drm = new DataRequestManager(Looper.getMainLooper());
            // Off the main thread the request is synchronous and results are handled inline. On
            // the main thread it is asynchronous and results are handled in the listener.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ProtocolData.Response_3011 response_3011 = drm.requestSync(RefreshType.ACT, 7001, url, ProtocolData.Response_3011.class);
                if (response_3011 != null && response_3011.msgList != null && response_3011.msgList.size() > 0) {
                    for (ProtocolData.MsgInfo msgInfo : response_3011.msgList) {
                        processMessage(msgInfo, false, "");
                    }
                }
                isPulling = false;
            } else {
                drm.requestAsync(RefreshType.ACT, 3011, url,
                        ProtocolData.Response_3011.class, null, null, new DataListener<ProtocolData.Response_3011>() {

                            @Override
                            public void onPulled(int requestType, ProtocolData.Response_3011 resultObject,
                                                 LoadOptions loadOptions) {
                                if (resultObject != null && resultObject.msgList != null && resultObject.msgList.size() > 0) {
                                    for (ProtocolData.MsgInfo msgInfo : resultObject.msgList) {
                                        processMessage(msgInfo, false, "");
                                    }
                                }
                                // Cleared after every returned message has been processed, and
                                // also in onError.
                                isPulling = false;

                            }

                            @Override
                            public void onError(int errorType, int requestType, LoadOptions loadOptions) {
                                isPulling = false;
                            }

                            @Override
                            public void onException(int errorType, int requestType, LoadOptions loadOptions,
                                                    Throwable throwable) {
                                // Exceptions are passed to the shared helper; isPulling is left
                                // unchanged here.
                                DataListenerHelper.dispatchException(this, errorType, requestType, loadOptions, throwable);
                            }
                        }, true);
            }
        } catch (Exception ex) {
            // Failures while building or sending the request are printed, and isPulling keeps its
            // current value.
            ex.printStackTrace();
        }
    }

    /**
     * Passes the given count to the badge helper without a notification.
     *
     * @param notificationID
     * @param context
     */
    public void cancelNotification(int notificationID, Context context) {
        BadgeUtil.applyBadge(notificationID, context, null);
    }

    /**
     * Replaces any previous listener. Passing null stops the unread callbacks.
     */
    public void setUnreadListener(HeadGridLinearLayout.MessageListener listener) {
        this.unreadListener = listener;
    }

}
