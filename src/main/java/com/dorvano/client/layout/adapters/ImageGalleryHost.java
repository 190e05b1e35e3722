/*
 * Empty marker type used as the declared type of the thumbnail adapter's full-screen host field.
 */
package com.dorvano.client.layout.adapters;

public interface ImageGalleryHost
{
}
