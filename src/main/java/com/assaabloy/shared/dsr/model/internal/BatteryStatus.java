/*
 * Only two levels exist; no constant stands for an unknown reading.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * The battery state a lock reports.
 */
public enum BatteryStatus {
    LOW, HIGH
}
