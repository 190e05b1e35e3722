package com.dorvano.client.layout.adapters;

/** Marker for the host that receives queue row actions. */
public interface ListMarker
{
}
