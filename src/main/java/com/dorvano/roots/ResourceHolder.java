package com.dorvano.roots;

/**
 * The application's services, as handed out by AppContext.getServices.
 */
public interface ResourceHolder
{
}
