/*
 * Classifies a file extension into a broad Format category through a static lowercase lookup table
 * that a static initializer fills once. Extensions not in the table yield Format.Unknown.
 */
package com.valnenor.dropsend.app.manager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FormatsUtil {

    /**
     * Keys are lowercase extensions without a leading dot; if a key were listed twice, the later
     * put would win.
     */
    private static HashMap<String, Format> mapping = new HashMap<String, Format>();

    static {
        fillArrayWithValues(Arrays.asList("pdf"), Format.PDF);
        fillArrayWithValues(Arrays.asList("3g2", "3gp", "asf", "asx", "avi", "flv", "mov", "mp4", "mpg", "m4v", "mpeg",
                "rm", "vob", "wmv"), Format.Video);
        fillArrayWithValues(Arrays.asList("7z", "deb", "gz", "tgz", "pkg", "rar", "sit", "sitx", "tar", "tar.gz", "zip",
                "zipx", "zzip", "tar.bz2"), Format.Archive);
        fillArrayWithValues(Arrays.asList("asp", "cer", "csr", "css", "htm", "html", "js", "jsp", "php", "rss",
                "xhtml", "xhtm", "swf"), Format.Web);
        fillArrayWithValues(Arrays.asList("aac", "aif", "iff", "m3u", "mid", "mp3", "mpa", "ra", "wma", "wav", "aiff",
                "m4a"), Format.Music);
        // Compound keys such as "tar.gz" and "tar.bz2" match only when that whole string is passed
        // in.
        fillArrayWithValues(Arrays.asList("bmp", "gif", "jpg", "png", "psd", "pspimage", "thm", "tip", "yuv", "ai",
                "drw", "eps", "svg"), Format.Image);
        fillArrayWithValues(Arrays.asList("doc", "docx", "log", "msg", "pages", "rtf", "txt", "wpd", "wps", "xps"),
                Format.Text);

    }

    /**
     * Maps every extension in the list to the given format.
     */
    private static void fillArrayWithValues(List<String> list, Format format) {
        for (int i = 0; i < list.size(); i++) {
            String extension = list.get(i);
            mapping.put(extension, format);
        }
    }


    /**
     * Expects a bare extension, not a file name: "PDF" lowercases to "pdf" and gives PDF, "tar.gz"
     * gives Archive, while "a.pdf" gives Unknown. A null argument throws NullPointerException from
     * toLowerCase.
     */
    public static Format AnalizeFile(String string) {
        if (mapping.containsKey(string.toLowerCase())) {
            return mapping.get(string.toLowerCase());
        } else return Format.Unknown;
    }

    /**
     * Unknown is the result for any extension missing from the table.
     */
    public static enum Format {
        PDF,
        Archive,
        Music,
        Image,
        Text,
        Unknown,
        Video,
        Web;
    }


}
