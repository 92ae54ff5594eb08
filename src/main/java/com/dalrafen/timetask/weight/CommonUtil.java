/*
 * Declares an empty public class with no members.
 */
package com.dalrafen.timetask.weight;

public class CommonUtil
{
}
