/*
 * Empty marker type for the thumbnail adapter's click listener field, which is cast back to the
 * gallery activity.
 */
package com.dorvano.client.layout.adapters;

public interface ThumbnailSelectionListener
{
}
