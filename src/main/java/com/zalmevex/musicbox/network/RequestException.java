/*
 * Declares a package-private checked exception that adds no fields or constructors.
 */
package com.zalmevex.musicbox.network;

final class RequestException extends Exception {
}
