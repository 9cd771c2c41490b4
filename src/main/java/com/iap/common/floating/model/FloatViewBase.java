/*
 * Declares an empty abstract base type with no members.
 */
package com.iap.common.floating.model;

public abstract class FloatViewBase {
}
