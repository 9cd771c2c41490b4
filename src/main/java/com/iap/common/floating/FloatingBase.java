/*
 * Empty abstract class that declares no members and cannot be instantiated.
 */
package com.iap.common.floating;

public abstract class FloatingBase {
}
