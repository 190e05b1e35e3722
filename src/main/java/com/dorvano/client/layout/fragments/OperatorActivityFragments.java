/*
 * Declares an empty subclass of ActivityFragments that adds no members.
 */
package com.dorvano.client.layout.fragments;

public class OperatorActivityFragments extends ActivityFragments {

}
