/*
 * Holds text strings loaded from an XML resource. loadXML collects each <text id="..."> element,
 * takes its CDATA section or else its plain body, turns line breaks into '~', and stores the ids
 * sorted in keys with the matching strings in the parallel values array. All lookups binary-search
 * keys, so loadXMLResource must run before any of them, and getIndexed reads a value at an offset
 * from a key's position in sorted order.
 */
package org.velnora.dsa01;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Texts {

    private static String[] keys;
    private static String[] values;

    public static String get(String key) {
        int i = Arrays.binarySearch(keys, key);
        return values[i];
    }

    public static String getIndexed(String key, int index) {
        int i = Arrays.binarySearch(keys, key);
        return values[i + index];
    }

    public static StringBuffer append(StringBuffer sb, String key) {
        int i = Arrays.binarySearch(keys, key);
        sb.append(values[i]);
        return sb;
    }

    public static boolean exists(String key) {
        int i = Arrays.binarySearch(keys, key);
        // binarySearch returns a negative value for a missing key, so the bounds and equals checks
        // confirm an exact match.
        return i >= 0 && i < keys.length && keys[i].equals(key);
    }

    public static void loadXMLResource(final String path) {
        byte[] d = CLResourceManager.GetResource("/res/text/" + path);
        try {
            loadXML(new String(d, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            MainMenu.AddException(e);
        }
    }

    // XML CONTENT

    private static void loadXML(final String message) {

        // build text tags
        int[] tags;
        int tagCount;
        {
            tagCount = 0;
            // The first pass counts every '<' position, plus the start at 0, as an upper bound for
            // the array size. The second pass keeps only "<text " starts, so tagCount can end up
            // smaller than the array.
            for (int tagIndex = 0; tagIndex >= 0; tagIndex = message.indexOf('<', tagIndex + 1)) {
                tagCount++;
            }
            tags = new int[tagCount];
            tagCount = 0;
            for (int tagIndex = 0; tagIndex >= 0; tagIndex = message.indexOf('<', tagIndex + 1)) {
                // A comment is skipped by jumping to its "-->", so a '<' inside it is never taken
                // as a tag.
                if (message.substring(tagIndex, tagIndex + 4).equals("<!--")) {
                    // skip the comment
                    tagIndex = message.indexOf("-->", tagIndex + 4);
                } else if (message.substring(tagIndex, tagIndex + 6).equals(
                      "<text ")) {
                    tags[tagCount] = tagIndex;
                    tagCount++;
                }
            }
        }

        // extract ids and texts
        String[] idk = new String[tagCount];
        String[] txt = new String[tagCount];
        for (int i = 0; i < tagCount; i++) {
            int startTextTag = tags[i];
            int endTextTag = message.indexOf("</text>", startTextTag);
            int startId = message.indexOf("id=\"", startTextTag) + 4;
            int endId = message.indexOf('\"', startId);
            int startCDATA = message.indexOf("<![CDATA[", startTextTag);
            int endCDATA;
            // A CDATA section counts only if it starts before this element's </text>; otherwise
            // the body runs from the first '>' after the tag to </text>.
            if (startCDATA > 0 && startCDATA < endTextTag) {
                startCDATA += 9;
                endCDATA = message.indexOf("]]>", startCDATA);
            } else {
                startCDATA = message.indexOf('>', startTextTag) + 1;
                endCDATA = endTextTag;
            }
            idk[i] = message.substring(startId, endId);
            // "\r\n" is replaced first so a CRLF line break becomes a single '~' rather than two.
            txt[i] = message.substring(startCDATA, endCDATA).replace("\r\n",
                  "~").replace('\n', '~');
        }
        keys = new String[tagCount];
        values = new String[tagCount];
        System.arraycopy(idk, 0, keys, 0, tagCount);
        Arrays.sort(keys);
        for (int i = 0; i < tagCount; i++) {
            for (int u = 0; u < tagCount; u++) {
                // Identity comparison works because keys holds the same String objects as idk,
                // only reordered. Even with duplicate ids, each sorted slot finds its own object
                // and its own text.
                if (keys[i] == idk[u]) {
                    values[i] = txt[u];
                    break;
                }
            }
        }
    }

}
