/*
 * Declares an empty final class with no fields or methods.
 */
package com.cmcm.onionlive;

public final class ResourceStub {
}
