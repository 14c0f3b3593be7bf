/*
 * Declares an empty public class with no fields or methods.
 */
package com.velrotor.reader.template;

public class DataBindingInfo {
}
