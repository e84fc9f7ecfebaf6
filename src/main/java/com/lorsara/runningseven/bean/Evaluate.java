/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.lorsara.runningseven.bean;

public class Evaluate {
}
