package com.dorvano.roots;

/**
 * A screen that gives the colors of the system bars while it is shown; null keeps the default.
 */
public interface BarColorProvider {
    Integer getStatusBarColor();
    Integer getNavigationBarColor();
}
