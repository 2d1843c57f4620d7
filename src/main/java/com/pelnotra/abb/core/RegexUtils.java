/*
 * Wraps java.util.regex so callers get one checked exception for both a bad pattern and a missing
 * match.
 */
package com.pelnotra.abb.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtils {
    /**
     * Returns the first group of the first match, or throws when nothing matches.
     */
    public static String find(String regex, String input) throws RegexException {
        try {
            // The pattern is compiled again on every call.
            Matcher matcher = Pattern.compile(regex).matcher(input);
            // The pattern needs at least one group. Without one, group(1) throws
            // IndexOutOfBoundsException, which is not caught here, and a group that did not take
            // part returns null.
            if (matcher.find())
                return matcher.group(1);
        } catch (PatternSyntaxException e) {
            throw new RegexException(e.getMessage());
        }
        throw new RegexException("No match for " + regex);
    }

    public static class RegexException extends Exception {
        public RegexException(String message) {
            super(message);
        }
    }
}
