// Stands in for the JFKit library (com.jackfelle.jfkit), which no registry serves: written from the app's callers.
package com.jackfelle.jfkit.data;

/** An object that can make a copy of itself. */
public interface Copying
{
	Object copy();
}
