/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.lorsara.runningseven.json.person;

public class PersonBean {
}
