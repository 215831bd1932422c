/*
 * Turns an EPUB path into an EpubBook. loadBook extracts the archive once into a folder keyed by
 * file name and size, then finds the package document through META-INF/container.xml. It reads the
 * metadata, maps manifest ids to hrefs, takes chapter titles from the NCX named by the spine's toc
 * attribute, and lists the spine items in order. openBook keeps the last result, so repeated calls
 * for the same path skip all parsing; any failure yields null.
 */
package com.tormelin.bookread.epub;

import com.tormelin.changdulib.util.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Opens EPUB files: extracts the zip into a temp folder once, then reads the container, the
 * package document (metadata, manifest, spine) and the NCX table of contents.
 */
public class EpubUtil {
    /**
     * Guarded by openBook's class lock. Only the most recent path is cached, and a failed load
     * stores null, so the next call tries again.
     */
    private static EpubBook lastBook;

    /** The folder an EPUB is extracted to, or null for no path. */
    public static String getEpubFilePath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // The file size is part of the folder name, so a changed file with the same name extracts
        // to a new folder; for example, book.epub of 1024 bytes goes to temp/epub/book.epub_1024.
        return StorageUtils.ensureStorageDir() + "/temp/epub/" + file.getName() + "_" + file.length();
    }

    /** The book, read again only when another file is asked for; null if it can not be read. */
    public static synchronized EpubBook openBook(String path) {
        if (lastBook == null || !lastBook.getPath().equals(path)) {
            lastBook = loadBook(path);
        }
        return lastBook;
    }

    public static EpubBook loadBook(String path) {
        try {
            File dir = new File(getEpubFilePath(path));
            // container.xml serves as the marker of a finished extraction; when it exists, nothing
            // is extracted again.
            if (!new File(dir, "META-INF/container.xml").exists()) {
                extract(new File(path), dir);
            }
            Element rootFile = first(parse(new File(dir, "META-INF/container.xml")).getDocumentElement(), "rootfile");
            String opfPath = rootFile.getAttribute("full-path");
            int slash = opfPath.lastIndexOf('/');
            // opfDir keeps its trailing slash so manifest hrefs, which are relative to the package
            // document, can be appended to it; OEBPS/content.opf gives OEBPS/, and content.opf
            // gives an empty string.
            String opfDir = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
            Element pkg = parse(new File(dir, opfPath)).getDocumentElement();

            EpubBook.Metadata meta = new EpubBook.Metadata();
            meta.id = text(first(pkg, "identifier"));
            meta.title = text(first(pkg, "title"));
            meta.author = text(first(pkg, "creator"));
            meta.description = text(first(pkg, "description"));
            for (Element m : all(pkg, "meta")) {
                if ("full".equalsIgnoreCase(m.getAttribute("name"))) {
                    // Only a content of "false", in any letter case, marks a sample; any other
                    // value, or no such meta element, keeps the book full.
                    meta.full = !"false".equalsIgnoreCase(m.getAttribute("content"));
                }
            }

            Map<String, String> hrefs = new HashMap<String, String>();
            for (Element item : all(pkg, "item")) {
                hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
            }
            Map<String, String> titles = new HashMap<String, String>();
            Element spine = first(pkg, "spine");
            String ncx = spine == null ? null : hrefs.get(spine.getAttribute("toc"));
            if (ncx != null && new File(dir, opfDir + ncx).exists()) {
                for (Element point : all(parse(new File(dir, opfDir + ncx)).getDocumentElement(), "navPoint")) {
                    String src = first(point, "content").getAttribute("src");
                    int hash = src.indexOf('#');
                    // Fragments are cut so that several nav points into one file match its
                    // manifest href, and the first title seen for a file wins.
                    src = hash >= 0 ? src.substring(0, hash) : src;
                    if (!titles.containsKey(src)) {
                        titles.put(src, text(first(point, "text")));
                    }
                }
            }
            List<EpubChapter> chapters = new ArrayList<EpubChapter>();
            for (Element ref : all(pkg, "itemref")) {
                String href = hrefs.get(ref.getAttribute("idref"));
                if (href != null) {
                    String title = titles.get(href);
                    // Spine items without a manifest entry are dropped, and chapters without an
                    // NCX title take the book title.
                    chapters.add(new EpubChapter(href, title != null ? title : meta.title));
                }
            }
            // The temp dir name is relative to the storage temp folder and ends with opfDir, so
            // appending a chapter's file name to it gives the extracted file's location.
            return new EpubBook(path, "epub/" + dir.getName() + "/" + opfDir, meta, chapters);
        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
    }

    private static void extract(File epub, File dir) throws Exception {
        ZipFile zip = new ZipFile(epub);
        try {
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Entries whose canonical path falls outside the target folder are skipped, which
                // keeps extraction inside dir. Directory entries are skipped because mkdirs
                // creates parent folders for each file.
                if (entry.isDirectory() || !out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
                os.close();
                in.close();
            }
        } finally {
            zip.close();
        }
    }

    private static Document parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getElementsByTagNameNS with "*" match by local name, so both
        // dc:title and a plain title are found.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(file);
    }

    private static List<Element> all(Element parent, String localName) {
        // This searches all descendants in document order, not only direct children.
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static Element first(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }
}
