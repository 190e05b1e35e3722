// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

/** An object that can also compare itself to another one field by field, contents included. */
public interface DeepEquality
{
	boolean deeplyEquals(Object obj);
}
