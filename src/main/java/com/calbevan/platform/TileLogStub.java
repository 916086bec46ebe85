/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.calbevan.platform;

class TileLogStub {}
