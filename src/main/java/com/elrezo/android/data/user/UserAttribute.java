/*
 * Immutable pair of a numeric attribute id and its name, both fixed at construction and exposed
 * only through getters.
 */
package com.elrezo.android.data.user;

public class UserAttribute {
    private int _attributeId;
    private String _attributeName;

    public UserAttribute(int attributeId, String attributeName) {
        _attributeId = attributeId;
        _attributeName = attributeName;
    }

    public int getAttributeId() {
        return _attributeId;
    }

    public String getAttributeName() {
        return _attributeName;
    }
}
