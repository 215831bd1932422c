/*
 * Keeps an in-memory map from a book code to a PurchaseCacheEntry. Each entry holds the chapter
 * ids bought outright and the chapters unlocked by ads, and it counts as usable for four hours
 * after it is created. Every public static method reaches a session check, either directly or
 * through getEntry or putEntry. That check compares the remembered session with
 * SessionManager.getSession(), and if they are not the same object it empties the whole map and
 * remembers the new session. So cached purchases never carry over from one session to the next.
 */
package com.tormelin.payment;

import com.tormelin.netprotocol.ProtocolData.BuyChapterFromAd;
import com.tormelin.netprotocol.ProtocolData.GetBuyChaptersInfoResponse;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 付费缓存
 */
public class PurchaseCache
{

    /**
     * Keyed by the code passed to each method. Stale entries stay here until they are replaced or
     * removed, or until a session change clears the map.
     */
    private static HashMap<String, PurchaseCacheEntry> entryCache = new HashMap<String, PurchaseCacheEntry>(
            0);

    /**
     * Captured when the class loads. It is compared by reference, not by equals, against the
     * current session.
     */
    private static UserSession sessionManager = SessionManager.getSession();

    /**
     * One hour in milliseconds, which is 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /**
     * getEntry returns the live entry object, so changes made to its set or list are seen by later
     * lookups.
     */
    public static class PurchaseCacheEntry
    {
        public List<BuyChapterFromAd> adChapters;

        public Set<String> boughtIds;

        /**
         * Set only in the constructor, so an entry's age counts from its creation. Adding to
         * boughtIds or adChapters does not renew it.
         */
        public long timestamp;

        public PurchaseCacheEntry(Set<String> bought, List<BuyChapterFromAd> adChapters)
        {
            this.adChapters = adChapters;
            this.timestamp = System.currentTimeMillis();
            this.boughtIds = bought;
        }

        public void addAdChapter(BuyChapterFromAd chapter)
        {
            if (adChapters == null)
            {
                adChapters = new ArrayList<BuyChapterFromAd>();
            }
            adChapters.add(chapter);
        }

        public Set<String> getBoughtIds()
        {
            return boughtIds;
        }

        /**
         * Matches on the decimal text of chapterId, so "123" matches an id of 123 but "0123" does
         * not. Returns the first match, or null when the list is null or empty.
         */
        public BuyChapterFromAd findAdChapter(String chapterId)
        {
            if (adChapters == null || adChapters.size() == 0)
            {
                return null;
            }
            for (BuyChapterFromAd item : adChapters)
            {
                if (String.valueOf(item.chapterId).equals(chapterId))
                {
                    return item;
                }
            }
            return null;
        }

        public List<BuyChapterFromAd> getAdChapters()
        {
            return adChapters;
        }

        /**
         * A chapter counts as bought when its id is in boughtIds, or when an ad record for it
         * exists and is not flagged invalid. A null boughtIds falls through to the ad check.
         */
        public boolean isBoughtChapter(String chapterId)
        {
            if (boughtIds != null && boughtIds.contains(chapterId))
            {
                return true;
            }

            BuyChapterFromAd chapter = findAdChapter(chapterId);
            return chapter != null && !chapter.invalid;
        }

        public boolean isAdChapterInvalid(String chapterId)
        {
            BuyChapterFromAd chapter = findAdChapter(chapterId);
            return chapter != null && chapter.invalid;
        }

        public boolean isFresh()
        {
            // Example: 4 * HOUR is 14,400,000 ms. An entry made at time T is fresh up to and
            // including T + 14,400,000 and stale one millisecond later.
            return System.currentTimeMillis() - timestamp <= (4 * HOUR);
        }
    }

    /**
     * Adds the second argument to the bought set of the entry stored under the first. A missing or
     * stale entry is first replaced by a new empty one, which also gets a fresh timestamp.
     */
    public static void addBoughtId(String chapterNewCode, String bookId)
    {
        PurchaseCacheEntry entry = getEntry(chapterNewCode);
        if (entry == null)
        {
            entry = new PurchaseCacheEntry(new HashSet<String>(),
                    new ArrayList<BuyChapterFromAd>());
            entryCache.put(chapterNewCode, entry);
        }
        entry.boughtIds.add(bookId);
    }

    public static PurchaseCacheEntry getEntry(String bookId)
    {
        // Net effect of both branches: the map is cleared and the session updated whenever the
        // remembered session and the current one differ by reference. This includes a change from
        // null to non-null and from non-null to null.
        if (sessionManager != null
                || SessionManager.getSession() == null)
        {
            if (sessionManager != null
                    && sessionManager != SessionManager.getSession())
            {
                entryCache.clear();
                sessionManager = SessionManager.getSession();
            }
        }
        else
        {
            entryCache.clear();
            sessionManager = SessionManager.getSession();
        }
        // A stale entry stays in the map but is reported as absent.
        PurchaseCacheEntry result = entryCache.get(bookId);
        if (result != null && result.isFresh())
        {
            return result;
        }
        return null;
    }

    public static Set<String> getBoughtIds(String bookId)
    {
        if (sessionManager != null
                || SessionManager.getSession() == null)
        {
            if (sessionManager != null
                    && sessionManager != SessionManager.getSession())
            {
                entryCache.clear();
                sessionManager = SessionManager.getSession();
            }
        }
        else
        {
            entryCache.clear();
            sessionManager = SessionManager.getSession();
        }
        // getEntry repeats the session check, which does nothing here because the session was just
        // synced.
        PurchaseCacheEntry result = getEntry(bookId);
        return result != null ? result.boughtIds : null;
    }

    public static boolean isEntryValid(String bookId)
    {
        if (sessionManager != null
                || SessionManager.getSession() == null)
        {
            if (sessionManager != null
                    && sessionManager != SessionManager.getSession())
            {
                entryCache.clear();
                sessionManager = SessionManager.getSession();
            }
        }
        else
        {
            entryCache.clear();
            sessionManager = SessionManager.getSession();
        }
        // Unlike getEntry, a missing key gets a fresh empty entry stored before false is returned.
        // A later getEntry or getBoughtIds within four hours then sees an empty set instead of
        // null. A stale entry is left in place and also gives false.
        PurchaseCacheEntry result = entryCache.get(bookId);
        if (result != null)
        {
            return result.isFresh();
        }
        PurchaseCacheEntry entry = new PurchaseCacheEntry(new HashSet<String>(),
                new ArrayList<BuyChapterFromAd>());
        entryCache.put(bookId, entry);
        return false;
    }

    public static void removeEntry(String bookId)
    {
        if (sessionManager != null
                || SessionManager.getSession() == null)
        {
            if (sessionManager != null
                    && sessionManager != SessionManager.getSession())
            {
                entryCache.clear();
                sessionManager = SessionManager.getSession();
            }
        }
        else
        {
            entryCache.clear();
            sessionManager = SessionManager.getSession();
        }
        entryCache.remove(bookId);
    }

    public static void putEntry(String bookId, Set<String> bought, List<BuyChapterFromAd> list,
            boolean clearCash)
    {
        // clearCash true only forces the first branch, which then also clears the cache and
        // stores the session when the stored session is null and a session now exists.
        if (clearCash
                || sessionManager != null
                || SessionManager.getSession() == null)
        {
            if ((sessionManager != null || clearCash)
                    && sessionManager != SessionManager.getSession())
            {
                entryCache.clear();
                sessionManager = SessionManager.getSession();
            }
        }
        else
        {
            entryCache.clear();
            sessionManager = SessionManager.getSession();
        }
        // Replaces any entry under bookId with a new one that stores the given set and list
        // references, with a fresh timestamp.
        PurchaseCacheEntry entry = new PurchaseCacheEntry(bought, list);
        entryCache.put(bookId, entry);
    }

    /**
     * Turns each numeric id in response.items into its decimal string, so 42 becomes "42". It then
     * replaces the entry with these ids and the response's ad list. response.items is iterated
     * directly, so it must not be null.
     */
    public static void storeChapterInfo(String bookId, GetBuyChaptersInfoResponse response)
    {
        Set<String> bought;
        bought = new HashSet<String>();
        for (Long id : response.items)
        {
            bought.add(id + "");
        }

        PurchaseCache.putEntry(bookId, bought, response.adItems, true);
    }
}
