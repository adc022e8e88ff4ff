/*
 * Declares a package-private class with no members.
 */
package com.tencent.cube.manager;

class EmptyHolder {
}
