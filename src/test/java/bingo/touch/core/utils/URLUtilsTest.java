/*
 * Checks three URLUtils string helpers: appending a query with '?' or '&' depending on whether the
 * URL already has one, looking up a query value by its exact name, and placing page paths under
 * the asset www root unless they already carry a scheme.
 */
package bingo.touch.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLUtilsTest {

    @Test
    public void appendsWithQuestionMarkOrAmpersand() {
        // There is no '?' yet, so the query is joined with '?'. Once one is present, as in the
        // next case, '&' is used, and the StringBuilder overload follows the same rule.
        assertEquals("a.html?x=1", URLUtils.appendQueryStringToUrl("a.html", "x=1"));
        assertEquals("a.html?x=1&y=2", URLUtils.appendQueryStringToUrl("a.html?x=1", "y=2"));
        assertEquals("a.html?x=1&y=", URLUtils.appendQueryStringToUrl(new StringBuilder("a.html?x=1"), "y=").toString());
    }

    @Test
    public void readsQueryValuesByExactName() {
        String url = "file:///android_asset/www/a.html?inner-back=true&slideType=up#top";
        // Names match whole: 'back' is not found inside 'inner-back', and the '#top' fragment is
        // not part of the slideType value. An absent name, a URL without a query and a null URL
        // all give an empty string.
        assertEquals("up", URLUtils.getQueryStringValueByName(url, "slideType"));
        assertEquals("true", URLUtils.getQueryStringValueByName(url, "inner-back"));
        assertEquals("", URLUtils.getQueryStringValueByName(url, "back"));
        assertEquals("", URLUtils.getQueryStringValueByName("a.html", "slideType"));
        assertEquals("", URLUtils.getQueryStringValueByName(null, "slideType"));
    }

    @Test
    public void pagePathsGoUnderTheWwwRoot() {
        // A leading slash is not doubled and a relative path goes under the www root. URLs that
        // already have an https or file scheme pass through unchanged; the first argument is null
        // in every case.
        assertEquals("file:///android_asset/www/a.html", URLUtils.getRealUrl(null, "/a.html"));
        assertEquals("file:///android_asset/www/b/a.html", URLUtils.getRealUrl(null, "b/a.html"));
        assertEquals("https://h/a.html", URLUtils.getRealUrl(null, "https://h/a.html"));
        assertEquals("file:///sdcard/a.html", URLUtils.getRealUrl(null, "file:///sdcard/a.html"));
    }
}
