/*
 * Finds and caches one parser per protocol class by reflection, and turns wire data into objects.
 * ObjectParser reads a scalar, or reads a frame, creates the object through newInstance and fills
 * it with the cached parser. ArrayParser reads a count and then repeats ObjectParser that many
 * times. parseStyleItems chooses the item class from a form's style number. Parsers in the
 * elements package call createParser and createArrayParser for their nested fields. The cache is a
 * concurrent map that all threads share, and a missing parser class is cached as the no-op parser,
 * so later lookups skip the class search.
 */
package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the parser of a protocol class ({@code parser.elements.<SimpleName>_Parser}) and reads
 * framed objects and arrays of them (see {@link NetReader} for the format).
 */
public final class ProtocolParserFactory {
    private static final String PARSER_PACKAGE = "com.tormelin.netprotocol.parser.elements.";
    /**
     * Cached for classes that have no parser class. ObjectParser has already consumed the frame,
     * so such a class simply gets no fields set.
     */
    private static final AbsProtocolParser<Object> NO_FIELDS = new AbsProtocolParser<Object>() {
        @Override
        public void parse(NetReader reader, Object protocol) {
        }
    };
    private static final Map<Class<?>, AbsProtocolParser<?>> PARSERS = new ConcurrentHashMap<>();

    private ProtocolParserFactory() {
    }

    /**
     * The parser of the class; a class without one has no fields on the wire and gets a parser that
     * reads nothing.
     */
    @SuppressWarnings("unchecked")
    public static <T> AbsProtocolParser<T> getParser(Class<T> clazz) {
        AbsProtocolParser<?> parser = PARSERS.get(clazz);
        if (parser == null) {
            try {
                // For example, ProtocolData.Action_20018_Response has the simple name
                // Action_20018_Response, so parser.elements.Action_20018_Response_Parser is
                // loaded. That class needs an accessible no-argument constructor.
                parser = (AbsProtocolParser<?>) Class.forName(PARSER_PACKAGE + clazz.getSimpleName() + "_Parser")
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // A class without a parser is treated as having no fields, not as an error.
                parser = NO_FIELDS;
            } catch (ReflectiveOperationException e) {
                // A parser class that exists but cannot be instantiated is a setup error, so it
                // fails at once.
                throw new IllegalStateException(e);
            }
            PARSERS.put(clazz, parser);
        }
        return (AbsProtocolParser<T>) parser;
    }

    public static <T> ObjectParser<T> createParser(Class<T> clazz) {
        return new ObjectParser<>(clazz);
    }

    public static <T> ArrayParser<T> createArrayParser(Class<T> clazz) {
        return new ArrayParser<>(clazz);
    }

    /**
     * Reads the item array of a portal form: each item is a frame holding a PortalItem_Style&lt;style&gt;.
     * Items of a style this client does not know are skipped.
     */
    public static ArrayList<ProtocolData.PortalItem_BaseStyle> parseStyleItems(NetReader reader, int style) {
        // A negative count means a null array, as in ArrayParser.
        int count = reader.readInt();
        if (count < 0) {
            return null;
        }
        // Resolved once, before the loop. It is null when the style has no matching item class.
        Class<? extends ProtocolData.PortalItem_BaseStyle> clazz = styleClass(style);
        ArrayList<ProtocolData.PortalItem_BaseStyle> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (clazz == null) {
                // The unknown item's frame is still consumed so the reader stays aligned with the
                // next item. Nothing is added, so the list can be shorter than count.
                reader.readFrame();
            } else {
                ProtocolData.PortalItem_BaseStyle item = createParser(clazz).parse(reader);
                if (item != null) {
                    // The style is not stored in the item frame, so it is taken from the form. A
                    // null frame adds a null entry.
                    item.styleId = style;
                }
                items.add(item);
            }
        }
        return items;
    }

    private static Class<? extends ProtocolData.PortalItem_BaseStyle> styleClass(int style) {
        try {
            // For example, style 4 looks up the nested class ProtocolData$PortalItem_Style4.
            // asSubclass rejects a class with that name that does not extend PortalItem_BaseStyle.
            return Class.forName(ProtocolData.class.getName() + "$PortalItem_Style" + style)
                    .asSubclass(ProtocolData.PortalItem_BaseStyle.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor;
            // A non-static inner class of ProtocolData takes its enclosing instance as the first
            // constructor argument, so the shared instance is passed to it.
            if (clazz.getEnclosingClass() == ProtocolData.class && !Modifier.isStatic(clazz.getModifiers())) {
                constructor = clazz.getDeclaredConstructor(ProtocolData.class);
                constructor.setAccessible(true);
                return constructor.newInstance(ProtocolData.getInstance());
            }
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads one element: a String, Integer, Long or Boolean as its plain value, any other class as
     * a frame.
     */
    public static class ObjectParser<T> {
        private final Class<T> clazz;

        ObjectParser(Class<T> clazz) {
            this.clazz = clazz;
        }

        public T parse(NetReader reader) {
            if (clazz == String.class) {
                // Scalars are written without a frame.
                return clazz.cast(reader.readString());
            } else if (clazz == Integer.class) {
                return clazz.cast(reader.readInt());
            } else if (clazz == Long.class) {
                return clazz.cast(reader.readInt64());
            } else if (clazz == Boolean.class) {
                // Only the byte value 1 reads as true; any other value reads as false.
                return clazz.cast(reader.readBool() == 1);
            }
            // The outer reader moves past the whole frame whatever the parser reads, so a parser
            // that knows fewer fields than the sender stays aligned.
            NetReader frame = reader.readFrame();
            if (frame == null) {
                return null;
            }
            T protocol = newInstance(clazz);
            // If the frame is shorter than the parser expects, the trailing fields stay 0, false
            // or null.
            getParser(clazz).parse(frame, protocol);
            return protocol;
        }
    }

    /**
     * Reads an int count (-1 for null) and then that many elements.
     */
    public static class ArrayParser<T> {
        private final ObjectParser<T> elementParser;

        ArrayParser(Class<T> clazz) {
            elementParser = new ObjectParser<>(clazz);
        }

        public ArrayList<T> parse(NetReader reader) {
            int count = reader.readInt();
            if (count < 0) {
                return null;
            }
            ArrayList<T> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Each element consumes only its own bytes. A null element frame adds null to the
                // list.
                list.add(elementParser.parse(reader));
            }
            return list;
        }
    }
}
