/*
 * Exercises the StringUtils helpers: parameter substitution, wildcards, escaping, checksums, list
 * joining, file names, truncation and checks. Each test pins exact outputs for small inputs,
 * including null, blank and out-of-range cases.
 */
package com.selterix.configuration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

/**
 * Tests of StringUtils, one job to a purpose.
 */
public class StringUtilsTest {

    @Test
    public void normalizeCompressesWhitespace() {
        // Both ends are trimmed, and runs of spaces, tabs and newlines collapse to one space.
        assertEquals("a b c", StringUtils.normalize(" \t a  b\n\nc  "));
        assertNull(StringUtils.normalize(null));
    }

    @Test
    public void replaceParamsByIndexNameAndDelimiters() {
        // {2} has no matching argument, {x} is not an index, and {} is empty, so all three stay as
        // written.
        assertEquals("b and a, {2} {x} {}", StringUtils.replaceParams("{1} and {0}, {2} {x} {}", new Object[] {"a", "b"}));

        StringUtils.ParamReplacer replacer = new StringUtils.ParamReplacer() {
            public String replace(String paramName) {
                return paramName.toUpperCase();
            }
        };
        // "".toUpperCase() would yield "", yet the result keeps "{}", so empty braces never reach
        // the replacer.
        assertEquals("Hi USER, {}", StringUtils.replaceParams("Hi {user}, {}", replacer));
        // With '[' and ']' as delimiters, braces are plain text and "{user}" survives.
        assertEquals("Hi USER, {user}", StringUtils.replaceParams("Hi [user], {user}", replacer, '[', ']'));
    }

    @Test
    public void wildCards() {
        assertTrue(StringUtils.containsWildCard("ab*"));
        assertFalse(StringUtils.containsWildCard("ab"));
        assertFalse(StringUtils.containsWildCard(null));
        assertEquals("a%b%", StringUtils.replaceWildCard("a*b*"));
        assertEquals("ab", StringUtils.replaceWildCard("ab"));
        // A term is limiting only when it has a character that is neither '*' nor a space, so " **
        // " and " " fail.
        assertTrue(StringUtils.isLimitingAsSearchParam("a*"));
        assertFalse(StringUtils.isLimitingAsSearchParam(" ** "));
        assertFalse(StringUtils.isLimitingAsSearchParam(" "));
    }

    @Test
    public void xmlAndHtmlEscaping() {
        // Apostrophes become the named &apos; here, while escapeXss writes the numeric &#039;.
        assertEquals("&lt;a &amp; &apos;b&apos;&gt;", StringUtils.getStringAsValidXML("<a & 'b'>"));
        assertEquals("&eacute;&lt;", StringUtils.getStringAsValidHTML("\u00e9<"));
        assertEquals("\u00e9<", StringUtils.getValidHTMLAsString("&eacute;&lt;"));
        assertNull(StringUtils.getStringAsValidXML(null));
    }

    @Test
    public void crc32Checksum() {
        // Pins the checksum of "hello" to a fixed value; a whitespace-only input is rejected
        // instead.
        assertEquals(0x3610a686L, StringUtils.getCrc32Checksum("hello"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void crc32ChecksumRejectsBlank() {
        StringUtils.getCrc32Checksum(" ");
    }

    @Test
    public void delimitedLists() throws Exception {
        // The null element is skipped by every join below, so each result holds only "a" and "bb".
        List<String> list = Arrays.asList("a", null, "bb");
        assertEquals("a,b", StringUtils.stringArrayToString(new String[] {"a", "b"}));
        assertNull(StringUtils.stringArrayToString(null));
        assertEquals("(a);(bb)", StringUtils.createDelimList(list.toArray(), "(", ")", ";"));
        assertEquals("(a);(bb)", StringUtils.createDelimList(list, "(", ")", ";"));
        // With three arguments, "x" is prefixed to each element and no suffix is added.
        assertEquals("xa - xbb", StringUtils.createDelimList(list, "x", " - "));
        assertEquals("a - bb", StringUtils.createDelimList(list.toArray(), " - "));
        assertEquals("a - bb", StringUtils.createDelimList(list, " - "));
        assertEquals("a, bb", StringUtils.createCommaList(list));
        // A null list gives "", while stringArrayToString gives null for a null array.
        assertEquals("", StringUtils.createCommaList(null));
        // The argument "length" turns "a" and "bb" into 1 and 2; null joins the elements
        // themselves.
        assertEquals("<1>,<2>", StringUtils.createDelimList(list, "length", "<", ">", ","));
        assertEquals("<a>,<bb>", StringUtils.createDelimList(list, null, "<", ">", ","));
    }

    @Test
    public void fileNames() {
        assertEquals("f.txt", StringUtils.getFileNameFromFilePath("C:\\dir\\f.txt"));
        assertEquals("f.txt", StringUtils.getFileNameFromFilePath("/dir/f.txt"));
        // Mixed separators still give the part after the last one of either kind.
        assertEquals("f.txt", StringUtils.getFileNameFromFilePath("C:\\dir/f.txt"));
        assertEquals("f.txt", StringUtils.getFileNameFromFilePath("f.txt"));
        assertEquals("gz", StringUtils.extractSuffix("a.tar.gz"));
        // The suffix is what follows the last dot, so a trailing dot or no dot gives "".
        assertEquals("", StringUtils.extractSuffix("a."));
        assertEquals("", StringUtils.extractSuffix("a"));
    }

    @Test
    public void truncation() throws Exception {
        // The limit counts the " ..." marker: 2 kept characters plus 4 make 6. With a limit of 3,
        // even the marker's leading space is dropped.
        assertEquals("ab ...", StringUtils.truncateForDb("abcdefgh", 6));
        assertEquals("abc", StringUtils.truncateForDb("abc", 6));
        assertEquals("...", StringUtils.truncateForDb("abcdefgh", 3));
        assertNull(StringUtils.truncateForDb(null, 6));
        // Despite a limit of 5000, the result is 3996 characters plus " ...", 4000 in all.
        assertEquals(StringUtils.repeat("a", 3996) + " ...", StringUtils.truncateForDb(StringUtils.repeat("a", 4500), 5000));
        String euros = StringUtils.repeat("\u20ac", 1332) + " ...";
        // Each euro sign is three bytes in UTF-8, so 1332 of them plus " ..." make 4000 bytes.
        // Even 2500 signs, fewer than the limit of 3000, are cut to this length.
        assertEquals(euros, StringUtils.truncateForDb(StringUtils.repeat("\u20ac", 3500), 3000));
        assertEquals(euros, StringUtils.truncateForDb(StringUtils.repeat("\u20ac", 2500), 3000));
        // Unlike truncateForDb, this cuts without a marker.
        assertEquals("abc", StringUtils.truncateToSpecificSize("abcdef", 3));
        assertEquals("ab", StringUtils.truncateToSpecificSize("ab", 3));
    }

    @Test
    public void checks() {
        // " ab " passes a 1 to 2 range, so length is measured after trimming; null passes when the
        // minimum is 0.
        assertTrue(StringUtils.hasValidLength(" ab ", 1, 2));
        assertFalse(StringUtils.hasValidLength("abc", 1, 2));
        assertTrue(StringUtils.hasValidLength(null, 0, 2));
        assertTrue(StringUtils.isContainedInArray("b", new String[] {"a", "b"}));
        assertFalse(StringUtils.isContainedInArray("c", new String[] {"a", "b"}));
        // "12,50" is accepted with a comma separator, while "12.345", with three digits after the
        // point, fails under the same bounds.
        assertTrue(StringUtils.isNumber("12,50", 1, 3, 0, 2));
        assertFalse(StringUtils.isNumber("12.345", 1, 3, 0, 2));
        assertEquals(2, StringUtils.countMatches("a*b*", '*'));
        assertEquals(0, StringUtils.countMatches(null, '*'));
    }

    @Test
    public void xss() {
        // Besides the XML characters, '=' and '/' are escaped, as numeric references.
        assertEquals("&lt;a href&#061;&quot;x&quot;&gt;&amp;&#039;&lt;&#047;a&gt;", StringUtils.escapeXss("<a href=\"x\">&'</a>"));
        assertTrue(StringUtils.containsXssChars("a;b"));
        assertFalse(StringUtils.containsXssChars("plain text"));
    }

    @Test
    public void unescapeNumericChar() {
        assertEquals("it's AB", StringUtils.unescapeNumericChar("it&#039;s &#065;&#066;"));
        // A reference without ';' stays literal, mid-string or at the end, and hex references stay
        // as well.
        assertEquals("&#12 x", StringUtils.unescapeNumericChar("&#12 x"));
        assertEquals("a&#12", StringUtils.unescapeNumericChar("a&#12"));
        assertEquals("&#x41;", StringUtils.unescapeNumericChar("&#x41;"));
        assertNull(StringUtils.unescapeNumericChar(null));
    }

    @Test
    public void addLinkAroundHttp() {
        // The URL ends before the comma, and the link text repeats it.
        assertEquals("see <a href=\"http://x.org/a\">http://x.org/a</a>, ok", StringUtils.addLinkAroundHttp("see http://x.org/a, ok"));
    }

    @Test
    public void sortableDate() {
        // Calendar months start at zero, so 0 is January; a null date gives "".
        assertEquals("2024.01.05", StringUtils.sortableDate(new GregorianCalendar(2024, 0, 5).getTime()));
        assertEquals("", StringUtils.sortableDate(null));
    }
}
