package com.tormelin.changdulib.readfile;

import java.io.IOException;

/** Reads a text file line by line from a position; positions are character offsets. */
public abstract class PagedFileReader {

    public abstract void open() throws IOException;

    /** Moves to pos; with toLineStart, to the start of the line holding pos. */
    public abstract void seek(long pos, boolean toLineStart);

    public abstract long getPosition();

    /** The position after the last character. */
    public abstract long getEnd();

    /** The next line without its line break, or null at the end. */
    public abstract String readLine();

    public abstract void close();
}
