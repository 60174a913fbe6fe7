/*
 * Base for all the interrupt URL builders. Subclass constructors add query pairs through
 * appendQueryParameter, and those pairs stay in the order they were appended. build then sets the
 * fixed scheme, the authority and the subclass's getPath, and returns the URL string, or null if
 * building throws.
 */
package com.elrezo.android.interrupt.builder;

import android.net.Uri;

import com.elrezo.android.ClientLog;

public abstract class InterruptBuilder {
    
    private static final String LOG_TAG = InterruptBuilder.class.getSimpleName();
    
    /**
     * Field initialisers run before any subclass constructor body, so appendQueryParameter calls
     * made there already have a builder.
     */
    private Uri.Builder _builder = new Uri.Builder();
    private String _query;

    public String build() {
        Uri uri = getUri();
        String url = null == uri ? null : uri.toString();
        // Only the path is logged, the query may hold credentials
        ClientLog.i(LOG_TAG, null == uri ? null : uri.getPath());
        return url;
    }

    private Uri getUri() {
        Uri uri1 = null;
        Uri.Builder builder = getBuilder();
        try {
            builder.scheme("pageonce");
            builder.authority("interupt");
            // path replaces rather than appends, so repeated build calls do not stack path
            // segments.
            builder.path(getPath());
            uri1 = builder.build();
        } catch (Exception e) {
            ClientLog.e(LOG_TAG, "Error! ", e);
        }

        return uri1;
    }

    protected abstract String getPath();

    protected void appendQueryParameter(String key, Object value) {
        // Null values are skipped rather than written as "null". Other values are percent-encoded
        // by Uri.Builder, so "a b" appears as a%20b.
        if (null != value) {
            getBuilder().appendQueryParameter(key, value.toString());
        }
    }

    public String getQuery() {
        return _query;
    }

    public Uri.Builder getBuilder() {
        return _builder;
    }

    /**
     * Replacing the builder discards every query pair appended so far.
     */
    public void setBuilder(Uri.Builder builder) {
        this._builder = builder;
    }


}
