package com.elrezo.android;

/**
 * Marker for objects whose life a caller can follow, e.g. APIManager.OperationAliveEntity.
 */
public interface Entity {
}
