/*
 * Builds the show-statement interrupt URL from a title, a statement URL and a file type.
 */
package com.elrezo.android.interrupt.builder;

public class ShowStatementInterruptBuilder extends InterruptBuilder {

    public ShowStatementInterruptBuilder(String title, String url, String fileType) {
        appendQueryParameter("title", title);
        // The nested URL is percent-encoded as a query value, so its own ? and & do not split the
        // outer query.
        appendQueryParameter("url", url);
        appendQueryParameter("fileType", fileType);
    }

    @Override
    protected String getPath() {
        return "/showStatement";
    }
}
