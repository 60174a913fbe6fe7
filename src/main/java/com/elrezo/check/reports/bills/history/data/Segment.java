/*
 * Keeps one bar part's weight and colour, both fixed at construction, and compares parts by value.
 * The double weight is compared by its bits, so equals and hashCode always agree.
 */
package com.elrezo.check.reports.bills.history.data;

import java.io.Serializable;

/**
 * One coloured part of a graph bar; its height is its weight's share of the bar.
 */
public class Segment implements Serializable {

    private static final long   serialVersionUID = 1L;

    private double              _weight;

    private String              _color;

    public Segment(double weight, String color) {
        _weight = weight;
        _color = color;
    }

    public double getWeight() {
        return _weight;
    }

    public String getColor() {
        return _color;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_color == null) ? 0 : _color.hashCode());
        // Folds the 64 bits of the double into one int by XOR-ing the high half into the low half,
        // as Double.hashCode does.
        long temp = Double.doubleToLongBits(_weight);
        result = prime * result + (int) (temp ^ (temp >>> 32));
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
        Segment other = (Segment) obj;
        if (_color == null) {
            if (other._color != null)
                return false;
        } else if (!_color.equals(other._color))
            return false;
        // Compares the bits rather than using ==, to agree with hashCode: NaN equals NaN, while
        // 0.0 and -0.0 are different.
        if (Double.doubleToLongBits(_weight) != Double.doubleToLongBits(other._weight))
            return false;
        return true;
    }

}
