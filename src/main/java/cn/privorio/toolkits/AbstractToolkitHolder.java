/*
 * Abstract class with no members, so subclasses inherit only what Object provides.
 */
package cn.privorio.toolkits;

public abstract class AbstractToolkitHolder {
}
