/*
 * Each call builds a property map for one named event and sends it with
 * MobclickAgent.onEventObject. The static report, track and trackEvent helpers each make one
 * builder, fill content, position and the optional fields, and send at once. Events are dropped
 * while ApplicationInit.appContext is null.
 */
package com.tormelin.analytics;

import android.content.Context;

import com.tormelin.ApplicationInit;
import com.tormelin.common.data.DataListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Named events with properties ("Click", "change", ...): the content names what was acted on and
 * the position code where. Sent through Umeng as event objects.
 */
public class Analytics2 {

    /**
     * A builder is not reset by send, so sending it again sends the same event and properties
     * again.
     */
    public static class EventBuilder {
        private final String event;
        /**
         * Keys used are content, position, value, price, item_code, count and type.
         */
        private final Map<String, Object> properties = new HashMap<>();

        public EventBuilder(String event) {
            this.event = event;
        }

        /**
         * Null values are left out rather than stored, so an unset field is simply absent from the
         * event.
         */
        private EventBuilder put(String key, String value) {
            if (value != null) {
                properties.put(key, value);
            }
            return this;
        }

        public EventBuilder setContent(String content) {
            return put("content", content);
        }

        public EventBuilder setPosition(String position) {
            return put("position", position);
        }

        /**
         * setPosition, setEventId and setCode all write the "position" key, so the last one called
         * wins.
         */
        public EventBuilder setEventId(String eventId) {
            return put("position", eventId);
        }

        public EventBuilder setCode(String code) {
            return put("position", code);
        }

        public EventBuilder setValue(String value) {
            return put("value", value);
        }

        public EventBuilder setPrice(String price) {
            return put("price", price);
        }

        public EventBuilder setItemCode(String itemCode) {
            return put("item_code", itemCode);
        }

        public EventBuilder setCount(String count) {
            return put("count", count);
        }

        /** The same setters under the short names some callers use; report sends. */
        public EventBuilder eventId(String eventId) {
            return setEventId(eventId);
        }

        public EventBuilder value(String value) {
            return setValue(value);
        }

        public EventBuilder itemCode(String itemCode) {
            return setItemCode(itemCode);
        }

        /**
         * The only setter for the "type" key; it has no long-named form.
         */
        public EventBuilder type(String type) {
            return put("type", type);
        }

        /**
         * An alias of send.
         */
        public void report() {
            send();
        }

        public void send() {
            Context context = ApplicationInit.appContext;
            if (context != null) {
                MobclickAgent.onEventObject(context, event, properties);
            }
        }
    }

    /** Builder for purchase-item events. */
    public static class Builder extends EventBuilder {
        /**
         * Adds nothing to EventBuilder; the event name is the only argument.
         */
        public Builder(String event) {
            super(event);
        }
    }

    public static void report(String event, String content, String position) {
        new EventBuilder(event).setContent(content).setPosition(position).send();
    }

    public static void logClick(String event, String content, String position) {
        report(event, content, position);
    }

    public static void trackClick(String event, String content, String position) {
        report(event, content, position);
    }

    public static void logEvent(String event, String content, String position) {
        report(event, content, position);
    }

    public static void track(String event, String content, String position, String value) {
        // A null value is left out by put, so this then sends the same properties as report.
        new EventBuilder(event).setContent(content).setPosition(position).setValue(value).send();
    }

    public static void trackEvent(String event, String content, String position, String value) {
        track(event, content, position, value);
    }

    /** The listener is for a server answer; this event only goes to the analytics service. */
    public static void trackEvent(String event, String content, String position, String value, DataListener<?> listener) {
        track(event, content, position, value);
    }

    public static void trackEvent(String event, String content, String position, String price, String itemCode,
                                  String value, String count) {
        // Any null argument just leaves its key out of the event.
        new EventBuilder(event).setContent(content).setPosition(position).setPrice(price).setItemCode(itemCode)
                .setValue(value).setCount(count).send();
    }
}
