package com.ralmetix;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataParser;
import com.tormelin.common.data.DataRequestManager;
import com.tormelin.common.data.LoadOptions;
import com.tormelin.common.data.RefreshType;
import com.ralmetix.protocol.response.OrderResponse;
import com.ralmetix.protocol.response.PayResponse;

import java.util.concurrent.Future;

/**
 * Request manager of the pay module: plain requests and request bodies posted as bytes.
 */
public class PayController extends DataRequestManager {
    /**
     * The pay server answers in text (JSON): the requested class reads it from its bytes (String
     * gives the text), an order answer as a PayResponse so the redirect it carries reaches the pay
     * screen. Nothing is cached.
     */
    private static final DataParser<Object> PARSER = new DataParser<Object>() {
        @Override
        public Object parse(Class<Object> clazz, byte[] bytes) throws Exception {
            Class<?> c = clazz == (Class<?>) OrderResponse.class ? PayResponse.class : clazz;
            return c.getConstructor(byte[].class).newInstance((Object) bytes);
        }

        @Override
        public long getTimestamp(RefreshType type, Object data) {
            return 0;
        }
    };

    public PayController() {
        super(PARSER);
    }

    public <T> Future<?> request(RefreshType type, int tag, String url, Class<T> dataClass, LoadOptions options,
                                 String path, DataListener<T> listener, boolean refresh) {
        return loadAsyncWithCache(type, tag, url, dataClass, options, path, listener, refresh);
    }
}
