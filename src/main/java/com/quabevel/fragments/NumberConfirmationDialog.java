/*
 * Declares an empty public class with no members.
 */
package com.quabevel.fragments;

public class NumberConfirmationDialog
{
}
