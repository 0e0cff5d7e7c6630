/*
 * Empty public class with no members or behavior.
 */
package com.zalmevex.musicbox;

public final class Placeholder {
}
