/*
 * One labelled bar of a Graph, made of Segments in the order the handler read them. The label and
 * segments can only be set from inside this package.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Bar implements Serializable {

    private static final long   serialVersionUID = 1L;

    private String              _label;

    /**
     * getSegments returns this list itself, so callers see and can change the same list.
     * Graph.isEmpty relies on its size.
     */
    private List<Segment>       _segments;

    public Bar() {
        _segments = new LinkedList<Segment>();
    }

    public String getLabel() {
        return _label;
    }

    void setLabel(String label) {
        this._label = label;
    }

    public List<Segment> getSegments() {
        return _segments;
    }

    void add(Segment segment) {
        this._segments.add(segment);
    }

    @Override
    public int hashCode() {
        // Label and segment list both feed hash and equality, so two bars are equal only when
        // their segments are equal and in the same order.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_label == null) ? 0 : _label.hashCode());
        result = prime * result + ((_segments == null) ? 0 : _segments.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Bar other = (Bar) obj;
        if (_label == null) {
            if (other._label != null)
                return false;
        } else if (!_label.equals(other._label))
            return false;
        if (_segments == null) {
            if (other._segments != null)
                return false;
        } else if (!_segments.equals(other._segments))
            return false;
        return true;
    }

}
