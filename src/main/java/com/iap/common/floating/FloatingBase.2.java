package com.iap.common.floating;

/**
 * Empty abstract base class with no members.
 */
public abstract class FloatingBase {
}
