/*
 * Declares an empty interface in this package with no members.
 */
package bingo.touch.plugins.zhbluetooth;

public interface StreamConnection
{
}
