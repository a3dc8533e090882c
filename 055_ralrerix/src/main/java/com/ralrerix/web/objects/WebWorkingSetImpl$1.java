/*
 * Declares an empty package-private class with no members and no code.
 */
package com.ralrerix.web.objects;

class WebWorkingSetImpl$1 {
}
