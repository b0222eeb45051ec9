/*
 * Reads epub archives in two passes. container.xml locates the package document. The package
 * document yields a manifest from id to href, the spine's reading order, the table of contents'
 * file, and the first title, creator and language. readModel passes spine hrefs and a base path to
 * an EpubPagination, readToc maps the book's contents to spine indexes, and readMetaInfo copies
 * the metadata; each re-reads the package, and only its path is cached.
 */
package format.epub.common.formats;

import format.epub.common.book.BookEPub;
import format.epub.common.cache.ResourceCache;
import format.epub.common.filesystem.FileRef;
import format.epub.common.pagination.BasePagination;
import format.epub.common.pagination.ChapterInfo;
import format.epub.common.pagination.EpubPagination;
import format.epub.core.EpubEngine;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an epub (OEB) archive: META-INF/container.xml names the package document, whose spine
 * gives the chapters in reading order and whose metadata the title, author and language.
 */
public class OEBFormatHandler extends FormatHandler {

    /** Entry name of the package document, or null. */
    private String findOpf(FileRef archive) {
        // Keyed by the archive's disk path, so every entry reference into the same archive shares
        // the lookup.
        String key = "opf:" + archive.getPhysicalPath();
        String cached = ResourceCache.get(key);
        if (cached != null) {
            return cached;
        }
        // Without container.xml the book can't be read; a failed lookup is not cached, so later
        // calls try again.
        FileRef container = archive.child("META-INF/container.xml");
        if (!container.exists()) {
            return null;
        }
        try (InputStream in = container.getInputStream()) {
            XmlPullParser p = EpubEngine.newParser(in);
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                // The first rootfile that carries full-path wins; any later ones are ignored.
                if (ev == XmlPullParser.START_TAG && "rootfile".equals(EpubEngine.localName(p.getName()))) {
                    String path = p.getAttributeValue(null, "full-path");
                    if (path != null) {
                        ResourceCache.put(key, path);
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class Package {
        String title;
        String author;
        String language;
        final List<String> spine = new ArrayList<>();
        /** The table of contents: the ncx (the spine's "toc") or the nav document; null when none. */
        String toc;
        boolean tocIsNav;
    }

    private Package readPackage(FileRef archive) {
        String opf = findOpf(archive);
        if (opf == null) {
            return null;
        }
        Package pkg = new Package();
        Map<String, String> manifest = new HashMap<>();
        List<String> idrefs = new ArrayList<>();
        String tocId = null;
        try (InputStream in = archive.child(opf).getInputStream()) {
            XmlPullParser p = EpubEngine.newParser(in);
            String field = null;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    String name = EpubEngine.localName(p.getName());
                    if ("item".equals(name)) {
                        // These hrefs stay relative to the package document's folder, and the
                        // spine and chapter names use them in that form.
                        manifest.put(p.getAttributeValue(null, "id"), p.getAttributeValue(null, "href"));
                        String props = p.getAttributeValue(null, "properties");
                        // The first manifest item whose properties contain "nav" becomes the
                        // contents, unless the spine's toc attribute overrides it below.
                        if (props != null && props.contains("nav") && pkg.toc == null) {
                            pkg.toc = p.getAttributeValue(null, "href");
                            pkg.tocIsNav = true;
                        }
                    } else if ("spine".equals(name)) {
                        tocId = p.getAttributeValue(null, "toc");
                    } else if ("itemref".equals(name)) {
                        idrefs.add(p.getAttributeValue(null, "idref"));
                    } else if ("title".equals(name) || "creator".equals(name) || "language".equals(name)) {
                        field = name;
                    }
                } else if (ev == XmlPullParser.TEXT && field != null) {
                    String v = p.getText().trim();
                    // Only the first value of each field is kept; for example, the first of
                    // several creators becomes the author.
                    if ("title".equals(field) && pkg.title == null) {
                        pkg.title = v;
                    } else if ("creator".equals(field) && pkg.author == null) {
                        pkg.author = v;
                    } else if ("language".equals(field) && pkg.language == null) {
                        pkg.language = v;
                    }
                } else if (ev == XmlPullParser.END_TAG) {
                    // Any end tag closes the field, so text after a nested or following element is
                    // not stored.
                    field = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure drops the whole package, so the book counts as unreadable.
            return null;
        }
        // Idrefs are resolved only after the whole document is read, so the manifest and spine may
        // come in any order; ids with no manifest item are dropped.
        for (String id : idrefs) {
            String href = manifest.get(id);
            if (href != null) {
                pkg.spine.add(href);
            }
        }
        // An ncx named by the spine takes precedence over a nav item found earlier.
        if (tocId != null && manifest.get(tocId) != null) {
            pkg.toc = manifest.get(tocId);
            pkg.tocIsNav = false;
        }
        return pkg;
    }

    /**
     * The package document's folder with its trailing slash: "OEBPS/content.opf" gives "OEBPS/",
     * and "content.opf" gives "".
     */
    private static String opfFolder(String opf) {
        int i = opf.lastIndexOf('/');
        return i < 0 ? "" : opf.substring(0, i + 1);
    }

    @Override
    public boolean readModel(BasePagination pagination) {
        FileRef archive = pagination.getBook().File;
        Package pkg = readPackage(archive);
        if (pkg == null || pkg.spine.isEmpty()) {
            return false;
        }
        if (pagination instanceof EpubPagination) {
            EpubPagination ep = (EpubPagination) pagination;
            ep.setChapterNames(new ArrayList<>(pkg.spine));
            // The base path "archive:OEBPS/" plus a spine href such as "ch1.xhtml" is the path
            // ChapterPage later hands to FileRef.fromPath; findOpf answers here from
            // ResourceCache, filled by readPackage just above.
            ep.setBasePath(archive.getPhysicalPath() + ":" + opfFolder(findOpf(archive)));
        }
        return true;
    }

    /**
     * The book's own table of contents, in reading order: each entry's title, its file (as the
     * spine names it) and the spine chapter it opens; empty when the book has none.
     */
    public List<ChapterInfo> readToc(FileRef archive) {
        List<ChapterInfo> toc = new ArrayList<>();
        Package pkg = readPackage(archive);
        if (pkg == null || pkg.toc == null) {
            return toc;
        }
        // Toc hrefs are relative to the toc file's own folder and spine hrefs to the package
        // folder, so both folders are needed to bring them together.
        String opfFolder = opfFolder(findOpf(archive));
        String tocFolder = opfFolder(pkg.toc);
        try (InputStream in = archive.child(opfFolder + pkg.toc).getInputStream()) {
            XmlPullParser p = EpubEngine.newParser(in);
            StringBuilder title = null;
            String href = null;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                String name = ev == XmlPullParser.START_TAG || ev == XmlPullParser.END_TAG
                        ? EpubEngine.localName(p.getName()) : null;
                // ncx: navPoint > navLabel > text, content@src; nav: a@href with its text
                boolean entry = pkg.tocIsNav ? "a".equals(name) : "navpoint".equals(name);
                // A new entry tag starts collecting text and discards any unfinished entry; for
                // nav, the link comes from the a tag's href.
                if (ev == XmlPullParser.START_TAG && entry) {
                    title = new StringBuilder();
                    href = pkg.tocIsNav ? p.getAttributeValue(null, "href") : null;
                } else if (ev == XmlPullParser.START_TAG && "content".equals(name) && title != null && !pkg.tocIsNav) {
                    addTocEntry(toc, pkg, tocFolder, title.toString().trim(), p.getAttributeValue(null, "src"));
                    title = null;
                } else if (ev == XmlPullParser.TEXT && title != null) {
                    title.append(p.getText());
                } else if (ev == XmlPullParser.END_TAG && entry && title != null) {
                    // Ends a nav link; for an ncx this fires only when no content tag was seen,
                    // and the null href then discards the entry.
                    addTocEntry(toc, pkg, tocFolder, title.toString().trim(), href);
                    title = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toc;
    }

    /** Whether the archive holds the text of the chapter file the spine names (href). */
    public boolean holds(FileRef archive, String href) {
        String opf = findOpf(archive);
        // Resolves the href against the package folder, as the spine does, and checks that the
        // entry exists in the archive.
        return opf != null && archive.child(opfFolder(opf) + href).exists();
    }

    private static void addTocEntry(List<ChapterInfo> toc, Package pkg, String tocFolder, String title, String href) {
        if (href == null || title.isEmpty()) {
            return;
        }
        int hash = href.indexOf('#');
        // With toc folder "text/" and href "ch1.xhtml#s2" this gives "text/ch1.xhtml", which
        // matches a spine href "text/ch1.xhtml" and records its index; entries whose file is not
        // in the spine are dropped.
        String file = normalize(tocFolder + (hash < 0 ? href : href.substring(0, hash)));
        for (int i = 0; i < pkg.spine.size(); i++) {
            if (normalize(pkg.spine.get(i)).equals(file)) {
                ChapterInfo info = new ChapterInfo(null);
                info.setTitle(title);
                info.setHref(pkg.spine.get(i));
                info.setChapterIndex(i);
                toc.add(info);
                return;
            }
        }
    }

    /** An entry name with "." and ".." resolved. */
    private static String normalize(String name) {
        try {
            // URI normalization also decodes percent escapes, so "a%20b.xhtml" becomes "a
            // b.xhtml"; names that are not valid URIs, such as ones containing spaces, come back
            // unchanged.
            return java.net.URI.create(name).normalize().getPath();
        } catch (IllegalArgumentException e) {
            return name;
        }
    }

    @Override
    public boolean readMetaInfo(BookEPub book) {
        Package pkg = readPackage(book.File);
        if (pkg == null) {
            return false;
        }
        // An empty title is not set, so BookEPub can fall back to the file name; author and
        // language are set even when they are null.
        if (pkg.title != null && !pkg.title.isEmpty()) {
            book.setTitle(pkg.title);
        }
        book.setAuthor(pkg.author);
        book.setLanguage(pkg.language);
        return true;
    }
}
