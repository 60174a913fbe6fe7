/*
 * Holds chart data for one account: labels for the amount axis and a list of bars, each split into
 * weighted, coloured segments. The handler sets the axis from semicolon-separated text and appends
 * each bar as its element closes.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Graph implements Serializable {

    private static final long         serialVersionUID = 1L;

    private List<String>              _amountAxis;

    private List<Bar>                 _bars;

    public Graph() {
        // Starts as the immutable empty list, so getAmountAxis never returns null even when no
        // amount-axis element is read.
        _amountAxis = Collections.emptyList();
        _bars = new LinkedList<Bar>();
    }

    public List<String> getAmountAxis() {
        return _amountAxis;
    }

    void setAmountAxis(List<String> amountAxis) {
        this._amountAxis = amountAxis;
    }

    public List<Bar> getBars() {
        return _bars;
    }

    void add(Bar bar) {
        this._bars.add(bar);
    }

    /**
     * Counts as empty when no bar has any segment, which includes having no bars. Bars with 0 and
     * 2 segments give false, and two bars with 0 segments each give true.
     */
    public boolean isEmpty() {
        boolean result = true;
        for (Bar bar : _bars) {
            if (bar.getSegments().size() > 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The axis labels and the bars, in order, decide hash and equality. An empty axis list
        // equals any other empty list.
        result = prime * result + ((_amountAxis == null) ? 0 : _amountAxis.hashCode());
        result = prime * result + ((_bars == null) ? 0 : _bars.hashCode());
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
        Graph other = (Graph) obj;
        if (_amountAxis == null) {
            if (other._amountAxis != null)
                return false;
        } else if (!_amountAxis.equals(other._amountAxis))
            return false;
        if (_bars == null) {
            if (other._bars != null)
                return false;
        } else if (!_bars.equals(other._bars))
            return false;
        return true;
    }

}
