/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.calbevan.analytics;

class Empty {

}
