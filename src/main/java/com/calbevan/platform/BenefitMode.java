/*
 * Names two benefit modes; fetchApps needs a non-null one to proceed.
 */
package com.calbevan.platform;

public enum BenefitMode {
    UNLOCKED, MIXED
}
