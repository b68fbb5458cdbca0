/*
 * Declares an empty public class with no fields or methods.
 */
package com.edmodo.cropper.util;

public class d {
}
