/*
 * Declares an empty class with no fields or methods.
 */
package com.example.commonbus.tool;

public class Constants {
}
