/*
 * Empty marker type used as the declared type of the pager adapter's host field.
 */
package com.dorvano.client.layout.adapters;

public interface FullScreenGalleryHost
{
}
