package com.selterix.configuration.common;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * String utils static methods.
 */
public final class StringUtils extends org.apache.commons.lang.StringUtils {

    /**
     * Sortable date static format.
     */
    public static final String SORTABLE_DATE_FORMAT = "yyyy.MM.dd";

    /**
     * Pattern for url 
     */
    private static final Pattern URLPATTERN = Pattern.compile("\\bhttp://\\S*\\b");

    /**
     * wildcard char.
     */
    public static final char WILDCARD_CHAR = '*';

    /**
     * Extending the commons-lang StringUtils makes its helpers, such as isEmpty, isBlank and
     * isNumeric, callable here without qualification. The private constructor prevents instances.
     */
    private StringUtils() {
        super();
    }

    /**
     * Normalizes the supplied String value by compressing the whitespace.
     * 
     * @param str The String to change.
     * @return The changed String.
     */
    public static String normalize(String str) {
        // Leading and trailing whitespace is dropped and each inner run becomes one space, e.g. "
        // a \t b  " gives "a b". Whitespace-only input gives "", while null and "" come back
        // unchanged.
        if ((str != null) && !str.equals("")) {
            StringBuilder normalizedString = new StringBuilder();
            char chars[] = str.toCharArray();
            boolean includeWhitespace = false;
            boolean characterAdded = false;
            for (int i = 0; i < chars.length; i++) {
                if (Character.isWhitespace(chars[i])) {
                    if (characterAdded) {
                        includeWhitespace = true;
                    }
                } else {
                    if (includeWhitespace) {
                        normalizedString.append(' ');
                        includeWhitespace = false;
                    }
                    normalizedString.append(chars[i]);
                    characterAdded = true;
                }
            }
            return normalizedString.toString();
        }
        return str;
    }

    /**
     * Replace all possible params in a string that have the {<digit>} format (so must be in curly brackets),
     * with the respective values in the array
     * 
     * @param txt The source string
     * @param values The values that will be placed in the appropriate places
     * @return The resulting string with replaced params
     */
    public static String replaceParams(final String txt, Object[] values) {
        // A null txt throws here. values is read only when a numeric parameter is found.
        StringBuilder sb = new StringBuilder(txt);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '{') {
                int end = sb.indexOf("}", i);
                if (end > 0) {
                    String param = sb.substring(i + 1, end);
                    if (!"".equals(param) && isNumeric(param)) {
                        // isNumeric accepts digit strings of any length, so an index too large for
                        // an int throws NumberFormatException.
                        int valIndex = Integer.parseInt(param);
                        if (valIndex < values.length) {
                            sb.replace(i, end + 1, String.valueOf(values[valIndex]));
                            // Skips past the inserted text so it is never scanned for parameters
                            // again. Example: "Hi {0}, {x} {5}" with values {"Bob"} gives "Hi Bob,
                            // {x} {5}".
                            i += String.valueOf(values[valIndex]).length() - 1;
                        } else {
                            i = end;
                        }
                    } else {
                        // Non-numeric content is skipped up to the closing brace. So in "{{0}" the
                        // text "{0" is not a number and the whole string stays unchanged.
                        i = end;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Replace all possible params in a string that are enclosed between the given opening and closing characters.
     * The actual replacement strings are given by the ParamReplacer interface, for each parameter name.
     * 
     * @param txt The source string
     * @param replacer The replacing values.
     * @param openChar the character that opens a parameter
     * @param closeChar the character that closes a parameter
     * @return The resulting string with replaced params
     */

    public static String replaceParams(final String txt, final ParamReplacer replacer, char openChar, char closeChar) {
        String strCloser = new String(new char[] {closeChar});
        StringBuilder sb = new StringBuilder(txt);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == openChar) {
                // Searching from i + 1 lets the same character open and close a parameter, e.g.
                // "%name%". A null replacement throws NullPointerException.
                int end = sb.indexOf(strCloser, i + 1);
                if (end > 0) {
                    String param = sb.substring(i + 1, end);
                    if ("".equals(param)) {
                        i = end;
                    } else {
                        String replacement = replacer.replace(param);
                        sb.replace(i, end + 1, replacement);
                        i += replacement.length() - 1;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Replace all possible params in a string that have the {<param_name>} format (so must be in curly brackets).
     * The actual replacement strings are given by the ParamReplacer interface, for each parameter name.
     * 
     * @param txt The source string
     * @param replacer The replacing values.
     * @return The resulting string with replaced params
     */
    public static String replaceParams(final String txt, final ParamReplacer replacer) {
        StringBuilder sb = new StringBuilder(txt);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '{') {
                // Unlike the numeric version, "{{a}" passes "{a" to the replacer.
                int end = sb.indexOf("}", i);
                if (end > 0) {
                    String param = sb.substring(i + 1, end);
                    if ("".equals(param)) {
                        i = end;
                    } else {
                        String replacement = replacer.replace(param);
                        sb.replace(i, end + 1, replacement);
                        i += replacement.length() - 1;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns true if the supplied string contains * (wildcard)
     * 
     * @param str the string to check
     * @return true if the supplied string contains * (wildcard)
     */
    public static boolean containsWildCard(String str) {
        if (isEmpty(str)) {
            return false;
        }

        int wildcardPos = str.indexOf(WILDCARD_CHAR);

        return (wildcardPos >= 0);
    }

    /**
     * Replaces wild cards from the value if some occur.
     * 
     * @param value the value to replace wild card
     * @return this value with % instead of *
     */
    public static String replaceWildCard(String value) {
        if (value != null && containsWildCard(value)) {
            return value.replace(WILDCARD_CHAR, '%');
        }
        return value;
    }

    /**
     * Returns a valid XML representation of the given string.
     * 
     * @param str the string to validate
     * @return a valid XML representation of the given string
     */
    public static String getStringAsValidXML(String str) {
        String out = null;

        if (str != null) {
            out = StringEscapeUtils.escapeXml(str);
        }

        return out;
    }

    /**
     * Returns a valid HTML representation of the given string.
     * 
     * @param str the string to validate
     * @return a valid HTML representation of the given string
     */
    public static String getStringAsValidHTML(String str) {
        String out = null;

        if (str != null) {
            out = StringEscapeUtils.escapeHtml(str);
        }

        return out;
    }

    /**
     * Returns a valid string representation of the given HTML.
     * 
     * @param str the string to validate
     * @return a valid string representation of the given HTML
     */
    public static String getValidHTMLAsString(String str) {
        String out = null;

        if (str != null) {
            out = StringEscapeUtils.unescapeHtml(str);
        }

        return out;
    }

    /**
     * Returns the Crc32 checksum for the given string.
     * 
     * @param str the string to checksum
     * @return the Crc32 checksum for the given string
     * @throws IllegalArgumentException if the given string is null or empty.
     */
    public static long getCrc32Checksum(String str) throws IllegalArgumentException {
        // getBytes uses the platform default charset, so non-ASCII text can give different
        // checksums on JVMs with different defaults. Whitespace-only strings are rejected as well.
        if (str == null || str.trim().equals("")) {
            throw new IllegalArgumentException("The string cannot be null");
        }

        byte bytes[] = str.getBytes();
        Checksum c = new CRC32();
        c.update(bytes, 0, bytes.length);

        return c.getValue();
    }

    /**
     * Returns the given strings joined into one comma separated string.
     * 
     * @param strArray the strings to join
     * @return the comma separated string, or null if the array is null
     */
    public static String stringArrayToString(String[] strArray) {
        // Null elements are written as "null", and an empty array gives "".
        if (strArray == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder("");

        int len = strArray.length;
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(strArray[i]);
        }

        return sb.toString();
    }

    /**
     * Returns the file name from the given file path.
     * 
     * @param filePath the file path
     * @return the file name from the given file path
     */
    public static String getFileNameFromFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }

        // The last separator of either kind wins, e.g. "C:\\dir/sub\\a.txt" gives "a.txt". A path
        // ending in a separator gives "".
        int indexOfBackSlash = filePath.lastIndexOf("\\");
        int indexOfSlash = filePath.lastIndexOf('/');

        if (indexOfBackSlash == -1 && indexOfSlash == -1) {
            return filePath;
        }

        return filePath.substring(Math.max(indexOfBackSlash, indexOfSlash) + 1);
    }

    /**
     * Extract the suffix of a filename. Returns "" if not found.
     * 
     * @param fileName the input name.
     * @return the suffix. Returns "" if not found.
     */
    public static String extractSuffix(String fileName) {
        if (isEmpty(fileName)) {
            return "";
        }

        // The last dot counts: "a.tar.gz" gives "gz", ".profile" gives "profile", and "a." gives
        // "".
        int dotPos = fileName.lastIndexOf('.');

        if (dotPos == -1 || dotPos == fileName.length() - 1) {
            return "";
        }

        return fileName.substring(dotPos + 1);
    }

    /**
     * Creates and returns a delimited list of objects.
     * 
     * @param objects the objects to convert to a delimited list
     * @param prefix the prefix 
     * @param suffix the suffix
     * @param delim the delimiter to use
     * @return a delimited list of objects
     */
    public static String createDelimList(Object[] objects, String prefix, String suffix, String delim) {
        StringBuffer b = new StringBuffer();

        if (objects != null) {
            for (Object s : objects) {
                if (s != null) {
                    // The delimiter is added only once something is in the buffer. So null
                    // elements, and leading elements that print as empty, produce no delimiter:
                    // {"", "b"} with no prefix or suffix gives "b".
                    if (b.length() > 0) {
                        b.append(delim);
                    }

                    b.append(prefix).append(s.toString()).append(suffix);
                }
            }
        }

        return b.toString();
    }

    /**
     * Creates and returns a list of objects with a given prefix and suffix and delimeted with a given delimeter.
     * 
     * @param objects the objects to convert to a delimited list
     * @param prefix the prefix
     * @param suffix the suffix 
     * @param delim the delimiter to use
     * @return a list of objects with a given prefix and suffix and delimeted with a given delimeter
     */
    public static String createDelimList(Collection<?> objects, String prefix, String suffix, String delim) {
        StringBuffer b = new StringBuffer();

        if (objects != null) {
            for (Object s : objects) {
                if (s != null) {
                    if (b.length() > 0) {
                        b.append(delim);
                    }

                    b.append(prefix).append(s.toString()).append(suffix);
                }
            }
        }

        return b.toString();
    }

    /**
     * Invokes the given method on each object and returns a list of strings for these objects, each prefixed and suffixed as
     * specified with the strings delimited by the given delimeter.
     * 
     * @param objects the objects to convert to a delimited list
     * @param methodName the method names
     * @param prefix the prefix possible prefix to use for each object
     * @param suffix the suffix possible prefix to use for each object
     * @param delim the delimiter to use
     * @return a list of strings for these objects for a given prefix and suffix and delimeted with a given delimeter
     * @throws Exception if anything goes wrong
     */
    public static String createDelimList(Collection<?> objects, String methodName, String prefix, String suffix, String delim) throws Exception {
        StringBuffer b = new StringBuffer();

        if (objects != null) {
            for (Object s : objects) { 
                if (s != null) {
                    if (b.length() > 0) {
                        b.append(delim);
                    }
                    Object result = null;

                    if (methodName != null) {
                        // getMethod finds only public methods with no parameters. A null result
                        // throws NullPointerException at toString.
                        Method method = s.getClass().getMethod(methodName);
                        result = method.invoke(s);
                    } else {
                        result = s;
                    }

                    b.append(prefix).append(result.toString()).append(suffix);
                }
            }
        }

        return b.toString();
    }

    /**
     * Returns a string representation for the list of objects provided
     * using the delimeter provided and adding the prefix with no suffix.<br>
     * For example: <code><br>
     * String list = StringUtils.createDelimList(objects, "x", " - ");<br>
     * <br></code> would return the following: "x123 - x456 - x789"  
     * using the objects <code>"123"<br>"456"<br>"789"</code>.
     * 
     * @param objects the list of the objects
     * @param prefix the prefix to use before the toString of each of the objects
     * @param delim the delimeter to use between the toString of each of the objects
     * @return a string representation for the list of the objects provided
     */
    public static String createDelimList(Object[] objects, String prefix, String delim) {
        return createDelimList(objects, prefix, "", delim);
    }

    /**
     * Returns a string representation for the list of objects provided
     * using the delimeter provided and no prefix and no suffix.<br>
     * For example: <code><br>
     * String list = StringUtils.createDelimList(objects, " - ");<br>
     * <br></code> would return the following: "123 - 456 - 789"  
     * using the list of objects: <code>"123"<br></code><code>"456"<br></code><code>"789"</code>.
     * 
     * @param objects the list of objects
     * @param delim the delimeter to use between the toString of each of the objects
     * @return a string representation for the list of the objects provided using the delimeter provided
     */
    public static String createDelimList(Object[] objects, String delim) {
        return createDelimList(objects, "", "", delim);
    }

    /**
     * Returns a string representation for the list of objects provided
     * using the delimeter provided and no prefix.<br>
     * For example: <code><br>
     * String list = StringUtils.createDelimList(objects, " - ");<br>
     * <br></code> would return the following: "123 - 456 - 789"  
     * using the list of objects: <code>"123"<br></code><code>"456"<br></code><code>"789"</code>.
     * 
     * @param objects the collection of objects
     * @param delim the delimeter to use between the toString of each of the objects
     * @return a string representation for the list of the objects provided using the delimeter provided
     */
    public static String createDelimList(Collection<?> objects, String delim) {
        return createDelimList(objects, "", "", delim); 
    }

    /**
     * Returns a string representation for the list of objects provided
     * using the delimeter provided and adding the prefix, and no suffix.<br>
     * For example: <code><br>
     * String list = StringUtils.createDelimList(objects, "a", " - ");<br>
     * <br></code> would return the following: "a123 - a456 - a789"
     * using the list of objects: <code>"123"<br></code><code>"456"<br></code><code>"789"</code>.
     * 
     * @param objectsList a list of objects
     * @param prefix the prefix that will be added to each of the objects' strings
     * @param delim the delimeter used between each of the objects' strings
     * @return a string representation for the list of objects provided
     */
    public static String createDelimList(List<? extends Object> objectsList, String prefix, String delim) { 
        // A null list gives "", unlike stringArrayToString, which returns null.
        if (objectsList == null) {
            return "";
        }

        Object[] objects = objectsList.toArray();        
        return createDelimList(objects, prefix, delim); 
    }
    
    /**
     * Returns a comma(',') separated string representation of the list of objects passed as parameter.
     * 
     * @param objectsList a list of objects.
     * @return a comma(',') separated string representation of the list of objects passed as parameter.
     */
    public static String createCommaList(List<? extends Object> objectsList) {
        return createDelimList(objectsList, "", ", ");        
    }
 
    /**
     * Truncate for database.
     *
     * @param input the input
     * @param size the size
     * @return the string
     */
    @SuppressWarnings("PMD.TooManyBranchStatements")
    public static String truncateForDb(String input, int size) {
        // Null input or a negative size gives null, and sizes 0 to 3 give "..." even for input
        // that already fits. Otherwise, input longer than size keeps size - 4 characters plus "
        // ...", so the result is exactly size characters. Example: "abcdefghijkl" with size 10
        // gives "abcdef ...".
        String result = null;
        
        if (input == null || size < 0) {
            //nothing to truncate
            result = null;
        } else if (size < 4) {
            //unfeasible to truncate
            result = "...";
        } else {
            //truncate necessary
            //size > 3

            boolean dotsAdded = false; //initialization
            final int dotsLengthPlusOne = 4;

            //truncate for character limit
            if (input.length() > size) { //size > 3
                result = input.substring(0, size - dotsLengthPlusOne);
                dotsAdded = true;
            } else {
                result = input;
            }

            //truncate for bytes limit
            final int characterSizeLimit = 1000;

            // Only above 1000 characters is the UTF-8 length also capped. The cap is 4000 bytes,
            // or 3996 bytes plus the 4-byte " ..." when dots are added.
            if (size > characterSizeLimit) {
                try {
                    int inputSizeOfBytes = result.getBytes("utf-8").length;

                    final int byteLimitDotsIncluded = 3996;

                    //if dots will be added, truncated result should leave
                    //room for the dots (=4bytes) within the byte limit.
                    if (dotsAdded) { //truncated result size excluding dots <= 3996bytes
                        //size of bytes that exceeds byte limit minus the dots
                        int bytesExceed =
                            inputSizeOfBytes - byteLimitDotsIncluded;

                        if (bytesExceed > 0) {
                            result =
                                result.substring(
                                    0,
                                    lengthWithinBytes(result, byteLimitDotsIncluded));
                        }
                    } else {
                        //dots have not been added
                        final int byteLimit = 4000;

                        int bytesExceed = inputSizeOfBytes - byteLimit;

                        if (bytesExceed > 0) {
                            //leave room for the dots
                            result =
                                result.substring(
                                    0,
                                    lengthWithinBytes(result, byteLimitDotsIncluded));
                            dotsAdded = true;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    //should never happen unless your system
                    //does not support utf-8 encoding!
                    return null;
                }
            }

            if (dotsAdded) {
                result += " ...";
            }
        }

        return result;
    }

    /**
     * Length of the longest start of the input whose utf-8 bytes fit in the byte limit.
     *
     * @param input the input
     * @param byteLimit the byte limit
     * @return the number of characters that fit
     * @throws UnsupportedEncodingException if utf-8 is not supported
     */
    private static int lengthWithinBytes(String input, int byteLimit) throws UnsupportedEncodingException {
        // Removes whole code points from the end, so a surrogate pair is never split. Example:
        // "aé" with a limit of 2 bytes drops "é" (2 bytes) and returns 1.
        int end = input.length();
        int bytes = input.getBytes("utf-8").length;

        while (bytes > byteLimit) {
            int start = input.offsetByCodePoints(end, -1);
            bytes -= input.substring(start, end).getBytes("utf-8").length;
            end = start;
        }

        return end;
    }
    
    /**
     * Truncate.
     * 
     * This method truncates a string to a specific size and returns the result
     *
     * @param input the input string to truncate
     * @param size the size that truncation is going to happen
     * @return the string
     */
    public static String truncateToSpecificSize(String input, final int size) {
    	String result = null;
    	
    	// Input that is blank or shorter than size, or any input when size <= 0, is returned
    	// unchanged.
    	if(isNotBlank(input) && size > 0 && input.length() >= size) {
    		result = input.substring(0, size);
    	} else {
            result = input;
    	}
    	
        return result;
    }
    
    /**
     * Checks if a string has valid length.
     *
     * @param strValue the str value
     * @param minLength the min length
     * @param maxLength the max length
     * @return true, if successful
     */
    public static boolean hasValidLength(String strValue, int minLength, int maxLength) {

        // null is valid only when minLength is 0, regardless of maxLength.
        if (strValue == null) {
            return minLength == 0;
        }
        // Length is measured after trimming, so "  ab " counts as 2.
        return strValue.trim().length() >= minLength 
                && strValue.trim().length() <= maxLength;
    }
    
    /**
     * Returns if this search param has a limited/useful combination for searching, or will always return the same results.
     * 
     * @param searchParam the param for search
     * @return if this search param has a limited/useful combination for searching, or will always return the same results
     * 
     */
    public static boolean isLimitingAsSearchParam(String searchParam) {
        // Uses the inherited String overload of countMatches. The trimmed length is compared with
        // the number of '*', so "**" and " * " are false and "a*" is true.
        if (isBlank(searchParam) || searchParam.trim().length() <= countMatches(searchParam, String.valueOf(WILDCARD_CHAR))) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if a string is contained in an array.
     *
     * @param value the input value
     * @param strArray array with strings to check
     * @return true if the string is contained in the array
     */
    public static boolean isContainedInArray(String value, String[] strArray) {
        if (value == null || strArray == null) {
            return false;
        }
        
        // A null element reached before a match throws NullPointerException.
        for (String element : strArray) {
            if (element.equals(value)) {
                return true;
            }            
        }
        return false;
    }
    
    
    /**
     * Unescapes the three digit numeric entities (for example "&amp;#065;") of a string
     * to the actual Unicode characters.
     * <p>
     * Note that numeric entities are in Base 10 and Hexadecimal,
     * but only Base 10 is unescaped here.
     * </p>
     *
     * @param str  the <code>String</code> to unescape, may be null
     * @return a new unescaped <code>String</code>, <code>null</code> if null string input
     */
    public static String unescapeNumericChar(String str) {
        // Returns null for null input. The IOException branch exists only because the Writer-based
        // method declares it.
        if (str == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter(str.length());
            unescapeNumericChar(writer, str);
            return writer.toString();
        } catch (IOException ioe) {
            // this should never ever happen while writing to a StringWriter
            return null;
        }
    }
    
    /**
     * Return a date string formated in a sortable manner, using the "yyyy.MM.dd" format.
     * A date string in this format can be sorted as a string to get the 
     * 'correct' sorting. This format is only to be used for sorting, not as display format.
     *
     * @param date The date to get the string for.
     * @return Date formatted as a sortable date string.
     */
    public static String sortableDate(Date date) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. The
        // default time zone applies.
        return date == null ? "" : new SimpleDateFormat(SORTABLE_DATE_FORMAT).format(date);
    }
    
    /**
     * Unescapes a string containing three digit numeric entity escapes to a 
     * string containing actual Unicode characters.
     *
     * @param out  the <code>Writer</code> used to output unescaped characters
     * @param str  the <code>String</code> to unescape, may be null
     * @throws IllegalArgumentException if the Writer is <code>null</code>
     * @throws IOException if error occurs on underlying Writer
     */
    private static void unescapeNumericChar(Writer out, String str) throws IOException, IllegalArgumentException {
        // Decodes only exactly three decimal digits between "&#" and ";". Example: "&#065;"
        // becomes "A", while "&#65;", "&#1234;" and "&#x41;" are written back unchanged.
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (str == null) {
            return;
        }
        int sz = str.length();
        StringBuffer unicode = new StringBuffer(3); // holds a numeric code of three digits
        StringBuffer escapes = new StringBuffer(2);
        boolean inUnicode = false;
        for (int i = 0; i < sz; i++) {
            char ch = str.charAt(i);
            
            // look for numeric chars
            if (inUnicode) {
                unicode.append(ch);

                // got three digits followed by ';'? Try to grab an integer value!
                if ((unicode.length() == 3) && (i + 1 < sz) && (str.charAt(i + 1) == ';') && isNumeric(unicode.toString())) {
                    // should be last char of our three chars
                    int value = Integer.parseInt(unicode.toString());
                    // Three digits give at most 999, which always fits in a char.
                    out.write((char) value);
                    unicode.setLength(0);
                    i++; // get the ';'
                    inUnicode = false;
                    
                    //we have not found a numeric code - 
                    //flush the unicode buffer.
                } else if (unicode.length() == 3) {
                    out.write("&#" + unicode);
                    unicode.setLength(0);
                    inUnicode = false;
                }
                continue;
            }
            
            //possible start of a numeric escaped char
            if (ch == '&') {
                //still got enough space to have the numeric escaped char
                if ((i + 4) <= sz) { 
                    // The character after '&' is consumed together with it. So in "&&#065;" the
                    // second '&' is written out as plain text and the entity after it is not
                    // decoded.
                    escapes.append(ch);
                    escapes.append(str.charAt(i + 1));
                    
                    //got the "&#" chars that indicate the start of the 
                    //numeric escaped chars
                    if ((escapes.toString()).equals("&#")) { 
                        inUnicode = true;
                    } else { 
                        out.write(escapes.toString());
                    }
                    escapes.setLength(0);
                    i++; // skipped the charAt(i+1) already
                } else {
                    // Fewer than four characters remain from '&' on, so it is written as is and
                    // the rest is scanned normally.
                    out.write(ch);
                }
            } else {
                //no numeric to unescape
                out.write(ch);
            }
        }
        // An unfinished entity at the end of the input is written back as read, e.g. "x&#12" stays
        // "x&#12".
        if (inUnicode) {
            out.write("&#" + unicode);
        }
    }
    
    /**
     * Appends the &lt;a&gt; tag around a http link.
     * 
     *
     * @param plainContent the plain text in which there may be http links.
     * @return a string with each link appended, if there are such links.
     **/
    public static String addLinkAroundHttp(String plainContent) {
        
        if(plainContent == null) {
            return null;  
        }
        
        Matcher matcher = URLPATTERN.matcher(plainContent);
        StringBuffer html = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(html, "<a href=\"$0\">$0</a>");
        }
        
        matcher.appendTail(html);
        return html.toString();
    }
    
    /**
     * Count the number of matches in a String.
     *
     * @param stringToCheck the input
     * @param character the character that should be counted matches for
     * @return a positive int.
     */
    public static int countMatches(String stringToCheck, char character) {
        // Counts a single char. The inherited countMatches(String, String) counts substrings
        // instead.
        int count = 0;
        
        if (stringToCheck != null) {
            char chars[] = stringToCheck.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == character) {
                    count++;
                }
            }
        }
        
        return count;
    }
    
    /**
     * Returns true if number is a valid Number formatted according to the pattern {min,max}[\\,..].
     * 
     * @param toCheck the Number
     * @param minIntegers the minum number of integers
     * @param maxIntegers the maximum number of integers
     * @param minDecimals the minum number of decimals
     * @param maxDecimals the maximum number of decimals
     * @return if number is a valid Number.
     */
    public static boolean isNumber(String toCheck, int minIntegers, int maxIntegers, int minDecimals, int maxDecimals) {       
        // The separator is optional, so the digits can split anywhere. "12345" matches with up to
        // 3 integers and up to 2 decimals, as "123" and "45". minIntegers above maxIntegers gives
        // a PatternSyntaxException, and a null toCheck throws NullPointerException.
        Pattern pattern = Pattern.compile("\\d{" + minIntegers + "," + maxIntegers + "}[,\\.]?\\d{" + minDecimals + "," + maxDecimals + "}");
        Matcher matcher = pattern.matcher(toCheck);
        return matcher.matches();
    }
    
    /**
     * Escape possibly constructed xss sequences by a user.
     *
     * @param str input user text to escape
     * @return escaped str that do not produce an xss
     */
    public static String escapeXss(String str) {
        // Null, empty and whitespace-only input is returned unchanged, so a tab is encoded only
        // inside text with other characters. '&' is always encoded, so escaping twice turns "&lt;"
        // into "&amp;lt;".
        if (isBlank(str)) {
            return str;
        }
        
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '<') {
                result.append("&lt;");
                
            } else if (ch == '>') {
                result.append("&gt;");
                
            } else if (ch == '&') {
                result.append("&amp;");
                
            } else if (ch == '"') {
                result.append("&quot;");
                                
            } else {
                encodeVariousCharactersAsNumericEntities(result, ch);
            }
        }
        return result.toString();
    }

    /**
     * Encode various characters (tab and several punctuation characters) as numeric entities.
     *
     * @param result the result to append the encoded charaters as numeric entities.
     * @param ch the character to encode as numeric entity if needed.
     */
    private static void encodeVariousCharactersAsNumericEntities(
            StringBuilder result, char ch) {

        // Pads to three digits, e.g. tab becomes "&#009;" and '{' becomes "&#123;". This is the
        // exact form unescapeNumericChar decodes back.
        final String formatAsNumericEntity = "&#%03d;";
        if (ch == '\t') {
            result.append(String.format(formatAsNumericEntity, 9));
        } else if (ch == '!') {
            result.append(String.format(formatAsNumericEntity, 33));
        } else if (ch == '#') {
            result.append(String.format(formatAsNumericEntity, 35));
        } else if (ch == '$') {
            result.append(String.format(formatAsNumericEntity, 36));
        } else if (ch == '%') {
            result.append(String.format(formatAsNumericEntity, 37));
        } else if (ch == '\'') {
            result.append(String.format(formatAsNumericEntity, 39));
        } else if (ch == '(') {
            result.append(String.format(formatAsNumericEntity, 40));
        } else if (ch == ')') {
            result.append(String.format(formatAsNumericEntity, 41));
        } else if (ch == '*') {
            result.append(String.format(formatAsNumericEntity, 42));
        } else if (ch == '+') {
            result.append(String.format(formatAsNumericEntity, 43));
        } else if (ch == ',') {
            result.append(String.format(formatAsNumericEntity, 44));
        } else if (ch == '/') {
            result.append(String.format(formatAsNumericEntity, 47));
        } else if (ch == ':') {
            result.append(String.format(formatAsNumericEntity, 58));
        } else if (ch == ';') {
            result.append(String.format(formatAsNumericEntity, 59));
        } else if (ch == '=') {
            result.append(String.format(formatAsNumericEntity, 61));
        } else if (ch == '?') {
            result.append(String.format(formatAsNumericEntity, 63));
        } else if (ch == '@') {
            result.append(String.format(formatAsNumericEntity, 64));
        } else if (ch == '[') {
            result.append(String.format(formatAsNumericEntity, 91));
        } else if (ch == '\\') {
            result.append(String.format(formatAsNumericEntity, 92));
        } else if (ch == ']') {
            result.append(String.format(formatAsNumericEntity, 93));
        } else if (ch == '^') {
            result.append(String.format(formatAsNumericEntity, 94));
        } else if (ch == '`') {
            result.append(String.format(formatAsNumericEntity, 96));
        } else if (ch == '{') {
            result.append(String.format(formatAsNumericEntity, 123));
        } else if (ch == '|') {
            result.append(String.format(formatAsNumericEntity, 124));
        } else if (ch == '}') {
            result.append(String.format(formatAsNumericEntity, 125));
        } else {
            result.append(ch);
        }
    }
    
    /**
     * Checks if a string contains Xss characters.
     * 
     * @param str input to check
     * @return true if the input text contains dangerous characters
     */
    public static boolean containsXssChars(String str) {
        // True when escapeXss would change any character, which includes punctuation such as ','
        // or '*'. Blank input is always false.
        return (isBlank(str)) ? false : (!str.equals(escapeXss(str)));
    }
    
    /**
     * Interface used in replaceParam function.
     */
    public interface ParamReplacer {
        
        /**
         * Replaces the parameter with the final value.
         * 
         * @param paramName the parameter name, without the enclosing characters
         * 
         * @return the replacement string for the parameter
         */
        String replace(String paramName);
    }
}
