/*
 * Declares a class with no fields or methods.
 */
package com.zalvebex.tl.model;

public class ResponseParse
{
}
