/*
 * Empty base class; it gives subclasses no members.
 */
package com.valrabex.base;

public class BaseBO {

}
