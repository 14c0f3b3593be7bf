package com.velrotor.reader.base.utils;

import com.velrotor.reader.Application;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the placeholders of a resource template, written as upper-case words in square brackets
 * ({@code [QUERY]}, {@code [CUSTOMER]}, {@code [URL]}):
 * <pre>Replace.in(R.string.url_search).replace("QUERY", q).replaceOptional("OFFSET", 0).format()</pre>
 * {@link #replace} requires the placeholder to be in the template; {@link #replaceOptional} fills
 * it only where the template has it. A null value becomes the empty string. Placeholders that
 * nothing fills stay as they are.
 */
public final class Replace {

    /**
     * Only upper-case letters, digits and underscores match; "[query]" or "[A-B]" stay as plain
     * text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\[([A-Z0-9_]+)\\]");

    private final String mTemplate;
    private final Map<String, String> mValues = new LinkedHashMap<>();

    private Replace(String template) {
        // A null template acts as empty: format() gives an empty result and replace() throws for
        // any key.
        mTemplate = template != null ? template : "";
    }

    /** A replacement in this template. */
    public static Replace in(CharSequence template) {
        return new Replace(template != null ? template.toString() : null);
    }

    /** A replacement in the string resource with this id. */
    public static Replace in(int stringResId) {
        return new Replace(Application.getVR().getString(stringResId));
    }

    /** The placeholder form of a key: {@code [KEY]}. */
    public static String placeholder(String key) {
        return "[" + key + "]";
    }

    /** Whether the template has the placeholder of this key. */
    public boolean contains(String key) {
        return mTemplate.contains(placeholder(key));
    }

    /**
     * Fills a placeholder that the template must have.
     *
     * @throws IllegalArgumentException when the template has no such placeholder
     */
    public Replace replace(String key, Object value) {
        if (!contains(key)) {
            throw new IllegalArgumentException("No placeholder " + placeholder(key) + " in " + mTemplate);
        }
        // Filling the same key twice keeps the last value.
        mValues.put(key, value == null ? "" : value.toString());
        return this;
    }

    /** Fills a placeholder if the template has it. */
    public Replace replaceOptional(String key, Object value) {
        if (contains(key)) {
            mValues.put(key, value == null ? "" : value.toString());
        }
        return this;
    }

    /** The template with every filled placeholder replaced by its value. */
    public CharSequence format() {
        // One pass, so that a value holding a placeholder is not filled again
        Matcher matcher = PLACEHOLDER.matcher(mTemplate);
        // StringBuffer, because Matcher.appendReplacement only takes one before Java 9.
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = mValues.get(matcher.group(1));
            // quoteReplacement keeps '$' and '\' in values literal. An unfilled placeholder is
            // written back as its own text.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public String getTemplate() {
        return mTemplate;
    }

    @Override
    public String toString() {
        return format().toString();
    }
}
