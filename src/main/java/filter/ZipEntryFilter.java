package filter;

import org.apache.tools.zip.ZipEntry;

/** Picks entries of a zip archive. */
public interface ZipEntryFilter {
    boolean accept(ZipEntry entry);
}
