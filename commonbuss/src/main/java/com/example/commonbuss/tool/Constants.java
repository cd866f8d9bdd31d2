/*
 * Declares an empty class with no constants or methods.
 */
package com.example.commonbuss.tool;

public class Constants {
}
