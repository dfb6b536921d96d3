/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.tordelio.app.entity.base;

public class BaseObject
{
}
