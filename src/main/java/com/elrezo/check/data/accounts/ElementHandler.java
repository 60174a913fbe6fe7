/*
 * Empty marker type held in ElementHandlersFactory's per-element handler table.
 */
package com.elrezo.check.data.accounts;

public interface ElementHandler {

}
